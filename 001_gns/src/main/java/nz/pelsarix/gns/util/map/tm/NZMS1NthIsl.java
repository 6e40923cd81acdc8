/*
 * Converts NZMS1 North Island map sheet references, each a sheet name plus truncated easting and
 * northing, to and from full NZ Yard NthIsl coordinates, and through those to other datums and
 * NZGD49. A static table of sheet bounds drives both directions: convertFromDatum finds the sheet
 * that holds a full coordinate and keeps only its low digits, and convertToFullNZYard rebuilds the
 * dropped digits from that sheet's bounds through addToStart. Every other datum is reached through
 * the shared static nzyn instance. The class also formats and parses a pipe-separated string form
 * and an XML grid-ref element.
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

/*
 *  NZMS1 NthIsl handling for conversion to/from NZGD49
 */

public class NZMS1NthIsl extends NZYardNthIsl
  {
  @Override
  public String getName()
    {
    return "NZMS1 NthIsl";
    }
  /**
   * Differs from getName only by the added qualifier; getHumanStringFor appends this text in
   * brackets.
   */
  @Override
  public String getHumanName()
    {
    return "NZMS1 NthIsl (truncated)";
    }
  @Override
  public boolean coordinateAcceptable(Datum.Coordinate c)
    {
    // The order matters. isValidMapSheet runs first, so isTruncCoordOnSheet only indexes corners
    // with a sheet number from 1 to 169.
    if (c instanceof TruncNorthingEasting == false)
      return false;
    // A null coordinate fails the instanceof test above, so it gives false rather than an
    // exception.
    TruncNorthingEasting tne = (TruncNorthingEasting)c;
    if (isValidMapSheet(tne.getMapSheet()) && isTruncCoordOnSheet(tne) == true)
      return true;
    return false;
    }

  /**
   * Accepts "N" followed by 1..169, the indices filled in corners. Anything else, such as an
   * empty sheet or one without a number, is rejected.
   */
  public static boolean isValidMapSheet(String mapSheet)
    {
    if (!mapSheet.matches("N[0-9]{1,3}"))
      return false;
    // The regex has already limited the number to one to three digits, so parsing cannot overflow;
    // N0 and N170 to N999 still fail the range test below.
    int number = Integer.parseInt(mapSheet.substring(1, mapSheet.length()));
    return number > 0 && number < 170 && mapSheet.substring(0, 1).equals("N");
    }

  public static boolean isTruncCoordOnSheet(TruncNorthingEasting tne)
    {
    // The sheet's lower bound is divided by 10 and taken mod 10000 to give it in
    // the same four-digit form as the truncated coordinate; the mod is floored, so
    // sheet N1's bound of -15000 gives 8500 and wraps. A sheet is 4500 wide
    // and 3000 high; when the bound is high enough that the sheet wraps past 9999,
    // the coordinate is rejected only if it lies in the gap below the bound.
    int number = Integer.parseInt(tne.getMapSheet().substring(1, tne.getMapSheet().length()));
    // Each table entry splits into an east bound and a north bound, written in thousands and
    // multiplied by 1000 below.
    String[] corner = corners[number].split("\\|");
    long sheetEBound = Integer.parseInt(corner[0]) * 1000;
    // Example: N9 has east bound 30000, so truncEBound is 3000 and four-digit eastings 3000 to
    // 7500 pass. N10 has 75000, so truncEBound is 7500, and the wrap branch rejects only values
    // strictly between 2000 and 7500.
    long truncEBound = Math.floorMod(sheetEBound / 10, 10000);
    if (truncEBound <= 5500)
      {
      if (tne.getFourDigitEasting() < truncEBound
              || tne.getFourDigitEasting() > truncEBound + 4500)
        return false;
      }
    else
      if (tne.getFourDigitEasting() < truncEBound
              && tne.getFourDigitEasting() > truncEBound - 5500)
      return false;
    long sheetNBound = Integer.parseInt(corner[1]) * 1000;
    // Every north bound in the table is positive, so plain % gives the same result as floorMod.
    // Example: N10's north bound 850000 gives 5000, so four-digit northings 5000 to 8000 pass.
    long truncNBound = (sheetNBound / 10) % 10000;
    if (truncNBound <= 7000)
      {
      if (tne.getFourDigitNorthing()<truncNBound
              || tne.getFourDigitNorthing()>truncNBound + 3000)
        return false;
      }
    else
      if (tne.getFourDigitNorthing() < truncNBound
              && tne.getFourDigitNorthing()>truncNBound - 7000)
      return false;
    return true;
    }
  /**
   * The conversion, formatting and XML methods that take an NZMS1 coordinate reject any other
   * class through coordinateAcceptable.
   */
  @Override
  public Class preferredCoordinate()
    {
    return TruncNorthingEasting.class;
    }
  /**
   * Shared by all instances and created once when the class initialises; every conversion to or
   * from a datum other than NZ Yard is routed through it.
   */
  private static NZYardNthIsl nzyn = (NZYardNthIsl)DatumFactory.createDatum("NZ Yard NthIsl");
  @Override
  public Datum.LatLong convertToNZGD49(Datum.Coordinate pt)
    {
    if (coordinateAcceptable(pt) == false)
      throw new IllegalArgumentException("NZMS1 Coordinates must be expressed in valid truncated northing and easting");
    // Two steps: expand to full NZ Yard first, then let nzyn turn that into latitude and
    // longitude.
    return nzyn.convertToNZGD49(convertToDatum(nzyn, pt));
    }
  @Override
  public Datum.Coordinate convertFromNZGD49(Datum.LatLong ll)
    {
    // The inner call yields an NZ Yard coordinate, and passing nzyn as the datum makes
    // convertFromDatum take its direct branch, which finds the sheet and truncates.
    return convertFromDatum(nzyn, nzyn.convertFromNZGD49(ll));
    }
  @Override
  public Datum.Coordinate convertToDatum(Datum datum, Datum.Coordinate pt)
    {
    if (coordinateAcceptable(pt) == false)
      throw new IllegalArgumentException("NZMS1 Coordinates must be expressed in valid truncated northing and easting");
    // Exact class match, so subclasses take the else branch. Any other datum is reached by
    // expanding to full NZ Yard through nzyn first, then letting nzyn convert onward.
    if (datum.getClass().equals(NZYardNthIsl.class))
      {
      TruncNorthingEasting tne = (TruncNorthingEasting)pt;
      // Only this branch does the expansion; the else branch calls back here with nzyn as the
      // target.
      return convertToFullNZYard(tne);
      }
    else
      return nzyn.convertToDatum(datum, convertToDatum(nzyn, pt));
    }
  /*
   *  Convert to full NZ yard grid coordinate
   */

  private NorthingEasting convertToFullNZYard(TruncNorthingEasting tne)
    {
    if (coordinateAcceptable(tne) == false)
      throw new IllegalArgumentException("Coordinate not in correct geographic area");
    // The sheet was checked just above, so the number indexes a filled table entry.
    int number = Integer.parseInt(tne.getMapSheet().substring(1, tne.getMapSheet().length()));
    String[] corner = corners[number].split("\\|");
    long sheetEBound = Integer.parseInt(corner[0]) * 1000;

    long easting = addToStart(sheetEBound, tne.getEastMetres());
    long sheetNBound = Integer.parseInt(corner[1]) * 1000;
    // Example: on N10, with east bound 75000, a local east value of 10000 lies below the remainder
    // 75000 and so becomes 110000, inside the sheet's span of 75000 to 120000.
    long northing = addToStart(sheetNBound, tne.getNorthMetres());
    return new NorthingEasting(northing, easting);
    }
    
  /**
   * Rebuilds a full value from a sheet bound and a local value below 100000. If local is below the
   * bound's remainder, the value has wrapped into the next 100000. Example: start 570000, local
   * 12000 gives iStart 70000, so 500000 + 12000 + 100000 = 612000. The remainder is floored, so
   * start -15000 with local 85000 gives -15000.
   */
  public long addToStart(long start, int local)
    {
    int iStart = (int)Math.floorMod(start, 100000);
    if (local >= iStart)
      return (start - iStart) + local;
    // Adding 100000 carries a local value that sits below the bound's remainder into the next
    // block, because a sheet is narrower than 100000 but can straddle one block edge.
    return (start - iStart) + local + 100000;
    }
    
  @Override
  public Datum.Coordinate convertFromDatum(Datum datum, Datum.Coordinate pt)
    {
    // Exact class comparison with nzyn, so only a coordinate of that same datum is truncated
    // directly; anything else is first converted by nzyn in the else branch.
    if (datum.getClass().equals(nzyn.getClass()))
      {
      double easting = pt.getEastWest();
      double northing = pt.getNorthSouth();
      String mapSheet = null;
      // Slot 0 is empty, so the scan starts at 1. Each sheet is a half-open box 45000 wide and
      // 30000 high, so a point on a shared edge goes to the sheet east or north of it. The first
      // match ends the scan. Example: easting 100000, northing 860000 misses N9 and lands in N10,
      // whose box runs from 75000 to 120000 east and from 850000 to 880000 north.
      for (int i = 1; i < corners.length; i++)
        {
        String[] corner = corners[i].split("\\|");
        long sheetEBound = Integer.parseInt(corner[0]) * 1000;
        long sheetNBound = Integer.parseInt(corner[1]) * 1000;
        if (easting >= sheetEBound && easting < sheetEBound + 45000
                && northing >= sheetNBound && northing < sheetNBound + 30000)
          {
          mapSheet = "N" + i;
          break;
          }
        }
      // A point outside every sheet box has no sheet and cannot be truncated.
      if (mapSheet == null)
        throw new IllegalArgumentException("Coordinate not in correct geographic area");
      // Keeps the remainder below 100000 and divides by 100. Example: 943210 gives 432.1. The
      // dropped leading digits are recovered from the sheet on the way back. West of the zero
      // line the easting's remainder is taken upwards, so -10000 gives 900.
      northing = (northing % 100000) / 100;
      easting = ((easting % 100000 + 100000) % 100000) / 100;
      // Continuing the example, 860000 becomes 600 and 100000 becomes 0. The last argument, 3,
      // sits where parsing passes the count of northing digits before the decimal point.
      TruncNorthingEasting tne = new TruncNorthingEasting(northing, easting,
              mapSheet, 3);
      // The box lookup and this sheet check are separate tests, so a value is returned only when
      // isTruncCoordOnSheet also accepts it for the chosen sheet.
      if (coordinateAcceptable(tne) == false)
        throw new IllegalArgumentException("Coordinate not in correct geographic area");
      return tne;
      }
    else
      return convertFromDatum(nzyn, nzyn.convertFromDatum(datum, pt));
    }
  @Override
  
  public String getStringFor(Datum.Coordinate pt)
    {
    if (coordinateAcceptable(pt) == false)
      throw new IllegalArgumentException("NZMS1 Coordinates must be expressed in valid truncated northing and easting");
    TruncNorthingEasting tne = (TruncNorthingEasting)pt;
    // Produces sheet|easting|northing, the same order parseCoordinate splits on.
    return tne.getMapSheet() + "|"
            + tne.getEastWestString() + "|"
            + tne.getNorthSouthString();
    }
  @Override
  
  public String getHumanStringFor(Datum.Coordinate pt)
    {
    // Validation happens inside getStringFor, so an unacceptable coordinate throws here too.
    return getStringFor(pt).replaceAll("\\|", " ") + " (" + getHumanName() + ")";
    }
  @Override
  
  public Datum.Coordinate parseCoordinate(String str)
    {
    try
      {
      // The sheet is taken before the first pipe, the easting between the first and last pipe, and
      // the northing after the last. The northing's digits before any decimal point give the last
      // constructor argument.
      String northing = str.substring(str.lastIndexOf("|") + 1, str.length());
      int length = northing.indexOf(".") == -1
                   ? northing.length()
                   : northing.indexOf(".");
      return new TruncNorthingEasting(Double.parseDouble(northing),
                                      Double.parseDouble(
              str.substring(str.indexOf("|") + 1,
              str.lastIndexOf("|"))),
                                      str.substring(0, str.indexOf("|")),
                                      length);
      }
    catch (Exception e)
      {
      // Any failure, such as a string with no pipe making substring throw or a number that does
      // not parse, is reported as this one exception type. The parsed value is not checked against
      // its sheet here.
      throw new InvalidCoordinateException();
      }
    }
  @Override
  public int getDatabaseId()
    {
    return 69;
    }
  @Override
  public String asXML(Datum.Coordinate coord)
    {
    if (coordinateAcceptable(coord)==false)
      throw new IllegalArgumentException("NZMS1 Coordinates must be expressed in valid truncated northing and easting");
    TruncNorthingEasting tne = (TruncNorthingEasting)coord;
    // This coord-sys and map-series pair is exactly what isDatumFor looks for, and
    // getCoordinateFromXML reads the same three tags back.
    return "<grid-ref>" +
           "<coord-sys>NZ Yard NthIsl</coord-sys>" +
           "<map-series>NZMS1 NthIsl</map-series>" +
           "<map-sheet>" + tne.getMapSheet() + "</map-sheet>" + 
           "<northing>" + tne.getNorthSouthString()+ "</northing>" +
           "<easting>" +  tne.getEastWestString() + "</easting>" +
           "</grid-ref>";
    }
  @Override    
  public Datum.Coordinate getCoordinateFromXML(Element coord)
    {
    String northing = XMLUtils.getTagValue("northing", coord);
    // The length is found as in parseCoordinate, from the northing text; no sheet check is made on
    // the result.
    int length = northing.indexOf(".") == -1 ? northing.length() : northing.indexOf(".");
    return new TruncNorthingEasting(Double.parseDouble(northing),
                                    Double.parseDouble(XMLUtils.getTagValue("easting", coord)),
                                    XMLUtils.getTagValue("map-sheet", coord),
                                    length);
    }
  @Override  
  public boolean isDatumFor(Element coord, String tagName, String datum, String coordSys)
    {
    if (! tagName.equals("grid-ref"))
      return false;
    NodeList list = coord.getElementsByTagName("map-series");
    // Both the coordinate system and the trimmed text of the first map-series element must match.
    return "NZ Yard NthIsl".equals(coordSys) && list.getLength()>0 && list.item(0).getFirstChild().getNodeValue().trim().equals("NZMS1 NthIsl");
    }
    
  /**
   * Sheet bounds indexed by sheet number, so slot 0 stays null and 169 is the last. Each entry is
   * the sheet's east bound, then its north bound, split on the pipe. Leading zeros and a minus
   * sign parse normally, so -015 gives -15000 once multiplied.
   */
  private static String[] corners = new String[170];
  /**
   * Entries in a row share a north bound and step east by 45, and rows step down by 30, matching
   * the 45000 by 30000 box used by the lookup.
   */
  static
      {
      corners[1] = "-015|940";
      corners[2] = "030|940";
      corners[3] = "-015|910";
      corners[4] = "030|910";
      corners[5] = "075|910";
      corners[6] = "030|880";
      corners[7] = "075|880";
      corners[8] = "120|880";
      corners[9] = "030|850";
      corners[10] = "075|850";
      corners[11] = "120|850";
      corners[12] = "165|850";
      corners[13] = "030|820";
      corners[14] = "075|820";
      corners[15] = "120|820";
      corners[16] = "165|820";
      corners[17] = "210|820";
      corners[18] = "075|790";
      corners[19] = "120|790";
      corners[20] = "165|790";
      corners[21] = "210|790";
      corners[22] = "075|760";
      corners[23] = "120|760";
      corners[24] = "165|760";
      corners[25] = "210|760";
      corners[26] = "255|760";
      corners[27] = "120|730";
      corners[28] = "165|730";
      corners[29] = "210|730";
      corners[30] = "255|730";
      corners[31] = "300|730";
      corners[32] = "120|700";
      corners[33] = "165|700";
      corners[34] = "210|700";
      corners[35] = "255|700";
      corners[36] = "300|700";
      corners[37] = "165|670";
      corners[38] = "210|670";
      corners[39] = "255|670";
      corners[40] = "300|670";
      corners[41] = "165|640";
      corners[42] = "210|640";
      corners[43] = "255|640";
      corners[44] = "300|640";
      corners[45] = "345|640";
      corners[46] = "165|610";
      corners[47] = "210|610";
      corners[48] = "255|610";
      corners[49] = "300|610";
      corners[50] = "345|610";
      corners[51] = "210|580";
      corners[52] = "255|580";
      corners[53] = "300|580";
      corners[54] = "345|580";
      corners[55] = "210|550";
      corners[56] = "255|550";
      corners[57] = "300|550";
      corners[58] = "345|550";
      corners[59] = "390|550";
      corners[60] = "435|550";
      corners[61] = "480|550";
      corners[62] = "525|550";
      corners[63] = "570|550";
      corners[64] = "210|520";
      corners[65] = "255|520";
      corners[66] = "300|520";
      corners[67] = "345|520";
      corners[68] = "390|520";
      corners[69] = "435|520";
      corners[70] = "480|520";
      corners[71] = "525|520";
      corners[72] = "570|520";
      corners[73] = "210|490";
      corners[74] = "255|490";
      corners[75] = "300|490";
      corners[76] = "345|490";
      corners[77] = "390|490";
      corners[78] = "435|490";
      corners[79] = "480|490";
      corners[80] = "525|490";
      corners[81] = "570|490";
      corners[82] = "210|460";
      corners[83] = "255|460";
      corners[84] = "300|460";
      corners[85] = "345|460";
      corners[86] = "390|460";
      corners[87] = "435|460";
      corners[88] = "480|460";
      corners[89] = "525|460";
      corners[90] = "570|460";
      corners[91] = "210|430";
      corners[92] = "255|430";
      corners[93] = "300|430";
      corners[94] = "345|430";
      corners[95] = "390|430";
      corners[96] = "435|430";
      corners[97] = "480|430";
      corners[98] = "525|430";
      corners[99] = "165|400";
      corners[100] = "210|400";
      corners[101] = "255|400";
      corners[102] = "300|400";
      corners[103] = "345|400";
      corners[104] = "390|400";
      corners[105] = "435|400";
      corners[106] = "480|400";
      corners[107] = "525|400";
      corners[108] = "120|370";
      corners[109] = "165|370";
      corners[110] = "210|370";
      corners[111] = "255|370";
      corners[112] = "300|370";
      corners[113] = "345|370";
      corners[114] = "390|370";
      corners[115] = "435|370";
      corners[116] = "480|370";
      corners[117] = "525|370";
      corners[118] = "120|340";
      corners[119] = "165|340";
      corners[120] = "210|340";
      corners[121] = "255|340";
      corners[122] = "300|340";
      corners[123] = "345|340";
      corners[124] = "390|340";
      corners[125] = "435|340";
      corners[126] = "480|340";
      corners[127] = "525|340";
      corners[128] = "120|310";
      corners[129] = "165|310";
      corners[130] = "210|310";
      corners[131] = "255|310";
      corners[132] = "300|310";
      corners[133] = "345|310";
      corners[134] = "390|310";
      corners[135] = "435|310";
      corners[136] = "165|280";
      corners[137] = "210|280";
      corners[138] = "255|280";
      corners[139] = "300|280";
      corners[140] = "345|280";
      corners[141] = "390|280";
      corners[142] = "435|280";
      corners[143] = "255|250";
      corners[144] = "300|250";
      corners[145] = "345|250";
      corners[146] = "390|250";
      corners[147] = "435|250";
      corners[148] = "255|220";
      corners[149] = "300|220";
      corners[150] = "345|220";
      corners[151] = "390|220";
      corners[152] = "255|190";
      corners[153] = "300|190";
      corners[154] = "345|190";
      corners[155] = "390|190";
      corners[156] = "210|160";
      corners[157] = "255|160";
      corners[158] = "300|160";
      corners[159] = "345|160";
      corners[160] = "210|130";
      corners[161] = "255|130";
      corners[162] = "300|130";
      corners[163] = "345|130";
      corners[164] = "210|100";
      corners[165] = "255|100";
      corners[166] = "300|100";
      corners[167] = "345|100";
      corners[168] = "255|070";
      corners[169] = "300|070";
      }
  @Override
  public boolean isMapSheetSystem()
    {
    // References need a map sheet alongside the truncated digits.
    return true;
    }
  }
