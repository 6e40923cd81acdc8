/*
 * Converts between truncated map-sheet references on a grid of 191 sheets and full coordinates of
 * the NZ Yard SthIsl datum, through which every other datum is reached. The corners table gives
 * each sheet's minimum easting and northing in thousands. Validation, expansion and sheet lookup
 * all read that table by the number parsed from an "S"-prefixed sheet ID. Incoming coordinates
 * pass coordinateAcceptable before any conversion, and expansion goes through convertToFullNZYard
 * and addToStart. The reverse path finds the containing sheet and keeps only the low digits, while
 * strings and XML carry sheet, easting and northing as separate fields.
 */
package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.core.xml.XMLUtils;
import nz.pelsarix.gns.util.map.Datum;
import nz.pelsarix.gns.util.map.DatumFactory;
import nz.pelsarix.gns.util.map.InvalidCoordinateException;
import nz.pelsarix.gns.util.map.NorthingEasting;
import nz.pelsarix.gns.util.map.TruncNorthingEasting;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NZMS1SthIsl extends NZYardSthIsl
{
	public String getName()
	{
		return "NZMS1 SthIsl";
	}
	public String getHumanName()
	{
		return "NZMS1 SthIsl (truncated)";
	}
	/**
	 * Accepts only a TruncNorthingEasting whose sheet ID is valid and whose four-digit easting and
	 * northing fall on that sheet. The sheet check runs first, so isTruncCoordOnSheet never
	 * indexes corners with a bad number. Any other coordinate type, including null, returns false.
	 */
	public boolean coordinateAcceptable( Datum.Coordinate c )
	{
		if( c instanceof TruncNorthingEasting )
		{
			TruncNorthingEasting tne = (TruncNorthingEasting)c;
			if( isValidMapSheet( tne.getMapSheet() ) && isTruncCoordOnSheet( tne ) )
			{
				return true;	
			}
			return false;
		}
		else
		{
			return false;
		}
	}
	
	// checks if map sheet ID is within expected range
	public static boolean isValidMapSheet( String mapSheet )
	{
		// mapSheet must be non-null. A sheet without a numeric suffix, such as "S" or "Sx", is
		// rejected.
		if( !mapSheet.matches( "S[0-9]{1,3}" ) )
		{
			return false;
		}
		// The regex allows only one to three digits, so parseInt cannot fail here. The range check
		// then limits the number to 1..191, the filled slots of corners, so "S0" and "S192" are
		// rejected.
		int number = Integer.parseInt( mapSheet.substring( 1, mapSheet.length() ) );
		if( !( number > 0 && number < 192 ) || !mapSheet.substring( 0, 1 ).equals( "S" ) )
		{
			return false;
		}
		
		return true;
	}
	
	// checks if truncated Northing and Easting are within the given map sheet ID
	public static boolean isTruncCoordOnSheet( TruncNorthingEasting tne )
	{
		// Expects a sheet already accepted by isValidMapSheet. Each corner value is reduced to
		// four digits in tens, and the truncated values must lie in a window 4500 wide (45000 /
		// 10) and 3000 high that starts there and may wrap past 9999 to 0.
		int number = Integer.parseInt( tne.getMapSheet().substring( 1, tne.getMapSheet().length() ) );
		String[] corner = corners[number].split( "\\|" );
		
		long sheetEBound = Integer.parseInt( corner[0] ) * 1000;
		// Example for S1, corner "590|920": sheetEBound is 590000, / 10 gives 59000, and % 10000
		// gives 9000.
		long truncEBound = ( sheetEBound / 10 ) % 10000;
		// A start at or below 5500 leaves room for the full 4500 width without passing 9999, so a
		// plain range test works. Otherwise the window wraps, and only values above truncEBound -
		// 5500 and below truncEBound are outside it; for S1 this accepts 9000..9999 and 0..3500.
		if( truncEBound <= 5500 )
		{
			if( tne.getFourDigitEasting() < truncEBound || tne.getFourDigitEasting() > truncEBound + 4500 )
			{
				return false;
			}
		}
		else
		{
			if( tne.getFourDigitEasting() < truncEBound && tne.getFourDigitEasting() > truncEBound - 5500 )
			{
				return false;
			}
		}
		
		long sheetNBound = Integer.parseInt( corner[1] ) * 1000;
		// Northing uses the same scheme with a height of 3000: S1's 920000 gives 2000, so
		// 2000..5000 is accepted, and starts above 7000 wrap.
		long truncNBound = ( sheetNBound / 10 ) % 10000;
		if( truncNBound <= 7000 )
		{
			if( tne.getFourDigitNorthing() < truncNBound || tne.getFourDigitNorthing() > truncNBound + 3000 )
			{
				return false;
			}
		}
		else
		{
			if( tne.getFourDigitNorthing() < truncNBound && tne.getFourDigitNorthing() > truncNBound - 7000 )
			{
				return false;
			}
		}
		
		return true;
	}
	
	public Class preferredCoordinate()
	{
		return TruncNorthingEasting.class;
	}
	
	/**
	 * Base datum that every conversion is routed through; full coordinates are produced for it and
	 * read from it.
	 */
	private static NZYardSthIsl nzys = (NZYardSthIsl)( DatumFactory.createDatum( "NZ Yard SthIsl" ) );
	
	/**
	 * Expands the sheet reference to a full NZ Yard SthIsl coordinate, then lets the base datum
	 * produce latitude and longitude.
	 */
	public Datum.LatLong convertToNZGD49(Datum.Coordinate pt)
	{
		if( !coordinateAcceptable( pt ) )
		{
			throw new IllegalArgumentException( "NZMS1 Coordinates must be expressed in valid truncated northing and easting" );
		}
		
		return nzys.convertToNZGD49( convertToDatum( nzys, pt ) );
	}
	
	/**
	 * The base datum projects the point, then convertFromDatum finds its sheet and truncates it; a
	 * point on no sheet throws IllegalArgumentException.
	 */
	public Datum.Coordinate convertFromNZGD49(Datum.LatLong ll)
	{
	    return convertFromDatum( nzys, nzys.convertFromNZGD49( ll ) );
	}
	
	public Datum.Coordinate convertToDatum( Datum datum, Datum.Coordinate pt )
	{
		if( !coordinateAcceptable( pt ) )
		{
			throw new IllegalArgumentException( "NZMS1 Coordinates must be expressed in valid truncated northing and easting" );
		}
		
		// This is an exact class match, so a subclass of NZYardSthIsl takes the else branch. That
		// branch reaches any other target by expanding to the base datum first and letting it
		// convert onward.
		if( datum.getClass().equals( NZYardSthIsl.class ) )
		{
			TruncNorthingEasting tne = (TruncNorthingEasting)pt;
			
			return convertToFullNZYard( tne );
		}
		else
		{
			return nzys.convertToDatum( datum, convertToDatum( nzys, pt ) );
		}
	}
	
	/**
	 * Rebuilds both axes from the sheet's corner and the local metre values via addToStart;
	 * NorthingEasting takes northing first.
	 */
	private NorthingEasting convertToFullNZYard( TruncNorthingEasting tne )
	{
		if( !coordinateAcceptable( tne ) )
		{
			throw new IllegalArgumentException( "Coordinate not in correct geographic area" );
		}
		
		int number = Integer.parseInt( tne.getMapSheet().substring( 1, tne.getMapSheet().length() ) );
		String[] corner = corners[number].split( "\\|" );
		
		long sheetEBound = Integer.parseInt( corner[0] ) * 1000;
		long easting = addToStart( sheetEBound, tne.getEastMetres() );
		
		long sheetNBound = Integer.parseInt( corner[1] ) * 1000;
		long northing = addToStart( sheetNBound, tne.getNorthMetres() );
		
		return new NorthingEasting( northing, easting );
	}
	// returns the full coordinate of truncated coordinate local with map's start value
	public long addToStart( long start, int local )
	{
		// Replaces the low five digits of start with local. When local is below those digits, the
		// sheet has crossed a 100000 boundary, so one block is added. With start 590000 (iStart
		// 90000), local 95000 gives 595000 and local 20000 gives 620000.
		int iStart = (int)( start % 100000 );
		if( local >= iStart )
		{
			return ( start - iStart ) + local;
		}
		else
		{
			return ( start - iStart ) + local + 100000;
		}
	}
	
	/**
	 * Only the base datum's own class takes the direct path. Anything else is first converted to
	 * the base datum and then re-enters this method.
	 */
	public Datum.Coordinate convertFromDatum(Datum datum, Datum.Coordinate pt)
	{
		if( datum.getClass().equals( nzys.getClass() ) )
		{
			double easting = pt.getEastWest();
			double northing = pt.getNorthSouth();
			String mapSheet = null;
			// Linear scan of sheets 1..191 for a box [E, E+45000) x [N, N+30000) that holds the
			// point. The boxes are half-open and the first match wins, so a point on a shared edge
			// gets exactly one sheet.
			for( int i = 1; i < corners.length; i++ )
			{
				String[] corner = corners[i].split( "\\|" );
				
				long sheetEBound = Integer.parseInt( corner[0] ) * 1000;
				long sheetNBound = Integer.parseInt( corner[1] ) * 1000;
				if( easting >= sheetEBound && easting < sheetEBound + 45000 && 
						northing >= sheetNBound && northing < sheetNBound + 30000 )
				{
					mapSheet = "S" + i;
					break;
				}
			}
			if( mapSheet == null )
			{
				throw new IllegalArgumentException( "Coordinate not in correct geographic area" );
			}
			
			// Keeps the last five digits and drops two as a fraction. For example, northing 925000
			// gives 25000 / 100 = 250, and 925050 gives 250.5. The 3 passed below fills the length
			// slot that parseCoordinate fills with the digits before the decimal point.
			northing = ( northing % 100000 ) / 100;
			easting = ( easting % 100000 ) / 100;
			TruncNorthingEasting tne = new TruncNorthingEasting( northing, easting, mapSheet, 3 );
			// The sheet was chosen from full values, but the truncated result is still checked
			// with the same rule that every other entry point uses.
			if( !coordinateAcceptable( tne ) )
			{
				throw new IllegalArgumentException( "Coordinate not in correct geographic area" );
			}
			return tne;
		}
		else
		{
			return convertFromDatum( nzys, nzys.convertFromDatum( datum, pt ) ); 
		}
	}
	
	public String getStringFor(Datum.Coordinate pt)
	{
		if( !coordinateAcceptable( pt ) )
		{
			throw new IllegalArgumentException( "NZMS1 Coordinates must be expressed in valid truncated northing and easting" );
		}
		
		TruncNorthingEasting tne = (TruncNorthingEasting)pt;
		// Uses the order sheet|easting|northing, which parseCoordinate reads back.
		return tne.getMapSheet() + "|" + tne.getEastWestString() + "|" + tne.getNorthSouthString();
	}
	
	public String getHumanStringFor(Datum.Coordinate pt)
	{
		return getStringFor( pt ).replaceAll( "\\|", " " ) + " (" + getHumanName() + ")";
	}
	
	public Datum.Coordinate parseCoordinate( String str )
	{
		try
		{
			// Northing is the text after the last bar, easting the text between the first and last
			// bars, and the sheet the text before the first bar. The sheet is not validated here.
			String northing = str.substring( str.lastIndexOf( "|" ) + 1, str.length() );
			// The length is the number of digits before the decimal point, or the whole string if
			// there is none; "250.5" gives 3.
			int length = northing.indexOf( "." ) == -1 ? northing.length() : northing.indexOf( "." );
			return new TruncNorthingEasting( Double.parseDouble( northing ),
					Double.parseDouble( str.substring( str.indexOf( "|" ) + 1, str.lastIndexOf( "|" ) ) ),
					str.substring( 0, str.indexOf( "|" ) ), length  );
		}
		catch( Exception e )
		{
			// Any failure, such as no bar (substring with index -1) or an unparsable number,
			// becomes InvalidCoordinateException, and the cause is dropped.
			throw new InvalidCoordinateException();
		}
	}
	
	public int getDatabaseId()
	{
		return 17;
	}
	
	public String asXML( Datum.Coordinate coord )
	{
		if( !coordinateAcceptable( coord ) )
		{
			throw new IllegalArgumentException( "NZMS1 Coordinates must be expressed in valid truncated northing and easting" );
		}
		
		TruncNorthingEasting tne = (TruncNorthingEasting)coord;
		// These element names match what getCoordinateFromXML and isDatumFor read back.
		return "<grid-ref><coord-sys>NZ Yard SthIsl</coord-sys><map-series>NZMS1 SthIsl</map-series>" +
			"<map-sheet>" + tne.getMapSheet() + "</map-sheet>" +
			"<northing>" + tne.getNorthSouthString() + "</northing>" +
			"<easting>" + tne.getEastWestString() + "</easting></grid-ref>";
	}
	
	public Datum.Coordinate getCoordinateFromXML( Element coord )
	{
		String northing = XMLUtils.getTagValue( "northing", coord );
		// Uses the same length rule as parseCoordinate. The result is not checked with
		// coordinateAcceptable.
		int length = northing.indexOf( "." ) == -1 ? northing.length() : northing.indexOf( "." );
		
		return new TruncNorthingEasting( Double.parseDouble( northing ),
				Double.parseDouble( XMLUtils.getTagValue( "easting", coord ) ), XMLUtils.getTagValue( "map-sheet", coord ), length );
	}
	
	public boolean isDatumFor(Element coord, String tagName, String datum, String coordSys)
	{
		if( !tagName.equals( "grid-ref" ) )
		{
			return false;
		}
		// Checks only the first map-series element anywhere under coord, and trims its text before
		// comparing.
		NodeList list = coord.getElementsByTagName( "map-series" );
		return "NZ Yard SthIsl".equals( coordSys ) && list.getLength() > 0 && 
			list.item( 0 ).getFirstChild().getNodeValue().trim().equals( "NZMS1 SthIsl" );
	}
	
	/**
	 * Indexed by sheet number, and slot 0 stays null, which is why sheet numbers and the scan in
	 * convertFromDatum start at 1. Each entry is "easting|northing" of the sheet's minimum corner
	 * in thousands, and a leading zero such as "095" parses as 95.
	 */
	private static String[] corners = new String[192];
	
	static
	{
		corners[1] = "590|920";
		corners[2] = "545|890";
		corners[3] = "590|890";
		corners[4] = "635|890";
		corners[5] = "680|890";
		corners[6] = "725|890";
		corners[7] = "545|860";
		corners[8] = "590|860";
		corners[9] = "635|860";
		corners[10] = "680|860";
		corners[11] = "725|860";
		corners[12] = "545|830";
		corners[13] = "590|830";
		corners[14] = "635|830";
		corners[15] = "680|830";
		corners[16] = "725|830";
		corners[17] = "500|800";
		corners[18] = "545|800";
		corners[19] = "590|800";
		corners[20] = "635|800";
		corners[21] = "680|800";
		corners[22] = "725|800";
		corners[23] = "455|770";
		corners[24] = "500|770";
		corners[25] = "545|770";
		corners[26] = "590|770";
		corners[27] = "635|770";
		corners[28] = "680|770";
		corners[29] = "725|770";
		corners[30] = "455|740";
		corners[31] = "500|740";
		corners[32] = "545|740";
		corners[33] = "590|740";
		corners[34] = "635|740";
		corners[35] = "680|740";
		corners[36] = "725|740";
		corners[37] = "455|710";
		corners[38] = "500|710";
		corners[39] = "545|710";
		corners[40] = "590|710";
		corners[41] = "635|710";
		corners[42] = "680|710";
		corners[43] = "725|710";
		corners[44] = "455|680";
		corners[45] = "500|680";
		corners[46] = "545|680";
		corners[47] = "590|680";
		corners[48] = "635|680";
		corners[49] = "680|680";
		corners[50] = "410|650";
		corners[51] = "455|650";
		corners[52] = "500|650";
		corners[53] = "545|650";
		corners[54] = "590|650";
		corners[55] = "635|650";
		corners[56] = "680|650";
		corners[57] = "410|620";
		corners[58] = "455|620";
		corners[59] = "500|620";
		corners[60] = "545|620";
		corners[61] = "590|620";
		corners[62] = "635|620";
		corners[63] = "365|590";
		corners[64] = "410|590";
		corners[65] = "455|590";
		corners[66] = "500|590";
		corners[67] = "545|590";
		corners[68] = "590|590";
		corners[69] = "635|590";
		corners[70] = "320|560";
		corners[71] = "365|560";
		corners[72] = "410|560";
		corners[73] = "455|560";
		corners[74] = "500|560";
		corners[75] = "545|560";
		corners[76] = "590|560";
		corners[77] = "275|530";
		corners[78] = "320|530";
		corners[79] = "365|530";
		corners[80] = "410|530";
		corners[81] = "455|530";
		corners[82] = "500|530";
		corners[83] = "545|530";
		corners[84] = "590|530";
		corners[85] = "635|530";
		corners[86] = "230|500";
		corners[87] = "275|500";
		corners[88] = "320|500";
		corners[89] = "365|500";
		corners[90] = "410|500";
		corners[91] = "455|500";
		corners[92] = "500|500";
		corners[93] = "545|500";
		corners[94] = "590|500";
		corners[95] = "635|500";
		corners[96] = "185|470";
		corners[97] = "230|470";
		corners[98] = "275|470";
		corners[99] = "320|470";
		corners[100] = "365|470";
		corners[101] = "410|470";
		corners[102] = "455|470";
		corners[103] = "500|470";
		corners[104] = "140|440";
		corners[105] = "185|440";
		corners[106] = "230|440";
		corners[107] = "275|440";
		corners[108] = "320|440";
		corners[109] = "365|440";
		corners[110] = "410|440";
		corners[111] = "455|440";
		corners[112] = "140|410";
		corners[113] = "185|410";
		corners[114] = "230|410";
		corners[115] = "275|410";
		corners[116] = "320|410";
		corners[117] = "365|410";
		corners[118] = "410|410";
		corners[119] = "455|410";
		corners[120] = "095|380";
		corners[121] = "140|380";
		corners[122] = "185|380";
		corners[123] = "230|380";
		corners[124] = "275|380";
		corners[125] = "320|380";
		corners[126] = "365|380";
		corners[127] = "410|380";
		corners[128] = "455|380";
		corners[129] = "095|350";
		corners[130] = "140|350";
		corners[131] = "185|350";
		corners[132] = "230|350";
		corners[133] = "275|350";
		corners[134] = "320|350";
		corners[135] = "365|350";
		corners[136] = "410|350";
		corners[137] = "455|350";
		corners[138] = "050|320";
		corners[139] = "095|320";
		corners[140] = "140|320";
		corners[141] = "185|320";
		corners[142] = "230|320";
		corners[143] = "275|320";
		corners[144] = "320|320";
		corners[145] = "365|320";
		corners[146] = "410|320";
		corners[147] = "050|290";
		corners[148] = "095|290";
		corners[149] = "140|290";
		corners[150] = "185|290";
		corners[151] = "230|290";
		corners[152] = "275|290";
		corners[153] = "320|290";
		corners[154] = "365|290";
		corners[155] = "410|290";
		corners[156] = "050|260";
		corners[157] = "095|260";
		corners[158] = "140|260";
		corners[159] = "185|260";
		corners[160] = "230|260";
		corners[161] = "275|260";
		corners[162] = "320|260";
		corners[163] = "365|260";
		corners[164] = "410|260";
		corners[165] = "050|230";
		corners[166] = "095|230";
		corners[167] = "140|230";
		corners[168] = "185|230";
		corners[169] = "230|230";
		corners[170] = "275|230";
		corners[171] = "320|230";
		corners[172] = "365|230";
		corners[173] = "050|200";
		corners[174] = "095|200";
		corners[175] = "140|200";
		corners[176] = "185|200";
		corners[177] = "230|200";
		corners[178] = "275|200";
		corners[179] = "320|200";
		corners[180] = "365|200";
		corners[181] = "185|170";
		corners[182] = "230|170";
		corners[183] = "275|170";
		corners[184] = "320|170";
		corners[185] = "140|140";
		corners[186] = "185|140";
		corners[187] = "230|140";
		corners[188] = "140|110";
		corners[189] = "185|110";
		corners[190] = "140|080";
		corners[191] = "185|080";
	}
	
	public boolean isMapSheetSystem()
	{
		return true;
	}
}
