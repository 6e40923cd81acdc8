/*
 * Handles NZMS260 truncated grid references, a map sheet name plus short easting and northing, by
 * converting them to and from full NZMG northings and eastings. coordinateAcceptable gates almost
 * every public method: it checks the sheet name against the fixed sheet list, then checks that the
 * short easting and northing fall within that sheet's span. Conversions to other datums and to
 * NZGD49 first expand to a full NZMG coordinate and then hand off to the shared static NZMG
 * instance. Conversions from other datums run the reverse path. The pipe-separated string and
 * grid-ref XML forms are written and read back by matching pairs of methods.
 */
package nz.pelsarix.gns.util.map;

import nz.pelsarix.gns.core.xml.XMLUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NZMS260 extends NZMG {

    @Override
    public String getName() {
        return "NZMS260";
    }

    @Override
    public String getHumanName() {
        return "NZMS260 map reference (truncated)";
    }

    @Override
    public boolean coordinateAcceptable(Coordinate coord) {
        // Any coordinate that is not a TruncNorthingEasting is rejected. The sheet name is checked
        // before the sheet span because isTruncCoordOnSheet parses the characters after the first
        // letter as an integer and would throw on a malformed name; the && short-circuit prevents
        // that.
        if (coord instanceof TruncNorthingEasting) {
            TruncNorthingEasting tne=(TruncNorthingEasting) coord;
            if (isValidMapSheet(tne.getMapSheet()) && isTruncCoordOnSheet(tne)) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * indexOf gives -1 for a name not in the list, and -1 % 3 is -1 in Java, so unknown names
     * return false; a null name throws.
     */
    public static boolean isValidMapSheet(String mapSheet) {
        // Only a three-character name found where a name starts counts, not a piece of one.
        return mapSheet.length() == 3 && validMapSheets.indexOf(mapSheet) % 3 == 0;
    }

    public static boolean isTruncCoordOnSheet(TruncNorthingEasting tne) {

        // lettered sheets step east from 1970000 E in 40000m columns
        int letter = tne.getMapSheet().toUpperCase().charAt(0) - 65;
        // The western edge of the sheet column in metres, reduced to tens of metres within a 100
        // km square. For letter B (1): 2010000 gives 201000 % 10000 = 1000, so eastings 1000 to
        // 5000 are accepted.
        long sheetEBound = 1970000 + 40000 * letter;
        long truncEBound = (sheetEBound / 10) % 10000;

        //checking easting first
        if (truncEBound <= 6000) {
            if (tne.getFourDigitEasting() < truncEBound || tne.getFourDigitEasting() > truncEBound + 4000) {
                return false;
            }
        } else if (tne.getFourDigitEasting() < truncEBound && tne.getFourDigitEasting() > truncEBound - 6000) {
            return false;
        }

        // numbered sheets step south from 6790000 N in 30000m rows
        int number = Integer.parseInt(tne.getMapSheet().substring(1));
        long sheetNBound = 6790000-30000*number;
        // The southern edge of the numbered row, reduced the same way as the easting. For number
        // 2: 6730000 gives 3000, so northings 3000 to 6000 are accepted. Edges above 7000 wrap
        // like the easting.
        long truncNBound = (sheetNBound / 10) %10000;
        
        if (truncNBound <=7000) {
            if (tne.getFourDigitNorthing() <truncNBound || tne.getFourDigitNorthing()>truncNBound+3000) {
                return false;
            }
        } else if (tne.getFourDigitNorthing()<truncNBound && tne.getFourDigitNorthing() >truncNBound-7000) {
              return false;
        }
        return true;
    }

    public Class preferredCoordinate() {
        return TruncNorthingEasting.class;
    }

    /**
     * Sheet names are a letter and two digits, joined without separators. isValidMapSheet looks
     * for a whole name in this text.
     */
    static private final String validMapSheets =
            "A44A45B41B42B43B44B45B46B47C40C41C42C43C44C45C46C49C50D38D39D40D41D42D43D44"+
            "D45D46D47D48D49D50E37E38E39E40E41E42E43E44E45E46E47E48E49F36F37F38F39F40F41F"+
            "42F43F44F45F46F47F48G35G36G37G38G39G40G41G42G43G44G45G46G47H34H35H36H37H38H3"+
            "9H40H41H42H43H44H45H46H47I33I34I35I36I37I38I39I40I41I42I43I44I45J31J32J33J34"+
            "J35J36J37J38J39J40J41J42J43J44K29K30K31K32K33K34K35K36K37K38K39L01L25L26L27L"+
            "28L29L30L31L32L33L34L35L36L37M02M24M25M26M27M28M29M30M31M32M33M34M35M36M37N0"+
            "2N03N04N05N24N25N26N27N28N29N30N31N32N33N34N36N37O03O04O05O06O07O26O27O28O29"+
            "O30O31O32O33P04P05P06P07P08P09P19P20P21P25P26P27P28P29P30P31Q04Q05Q06Q07Q08Q"+
            "09Q10Q11Q12Q15Q18Q19Q20Q21Q22Q26Q27Q29R06R07R08R09R10R11R12R13R14R15R16R17R1"+
            "8R19R20R21R22R23R25R26R27R28S07S08S09S10S11S12S13S14S15S16S17S18S19S20S21S22"+
            "S23S24S25S26S27S28T08T09T10T11T12T13T14T15T16T17T18T19T20T21T22T23T24T25T26T2"+
            "7T28U10U11U12U13U14U15U16U17U18U19U20U21U22U23U24U25U26V14V15V16V17V18V19V2"+
            "0V21V22V23V24W13W14W15W16W17W18W19W20W21W22X14X15X16X17X18X19X20Y14Y15Y16Y17"+
            "Y18Y19Y20Z14Z15Z16Z17";

    /**
     * The plain NZMG datum that serves as the intermediate step for every conversion in this
     * class.
     */
    static private NZMG nzmg = (NZMG) DatumFactory.createDatum("NZMG");

    public Datum.LatLong convertToNZGD49(Coordinate pt) {
        if (!coordinateAcceptable(pt)) {
            throw new IllegalArgumentException(
                    "Coordinate is not a valid NZMS260 Coordinate, or is not a truncated northing and easting");
        }
        // The reference is expanded to full NZMG first, then NZMG performs the geodetic
        // conversion.
        return nzmg.convertToNZGD49(convertToDatum(nzmg, pt));
    }

    public Coordinate convertFromNZGD49(LatLong ll) {
        return convertFromDatum(nzmg, nzmg.convertFromNZGD49(ll));
    }

    public Coordinate convertToDatum(Datum datum, Coordinate pt) {
        if (!coordinateAcceptable(pt)) {
            throw new IllegalArgumentException(
                    "NZMS260 Coordinates must be expressed in valid truncated northing and easting");
        }

        // This is an exact class match, so NZMG subclasses such as NZMS260 itself take the general
        // path below. That path recurses once to reach this branch and then lets NZMG convert
        // onward.
        if (datum.getClass().equals(NZMG.class)) {
            TruncNorthingEasting tne = (TruncNorthingEasting) pt;
            return convertToFullNZMG(tne);
        }

        return nzmg.convertToDatum(datum, convertToDatum(nzmg, pt));
    }

    private NorthingEasting convertToFullNZMG(TruncNorthingEasting tne) {
        if (!coordinateAcceptable(tne)) {
            throw new IllegalArgumentException("Coordinate not in correct geographic area");
        }

        //valid truncated NZMS260 coord to full NZMG conversion
        int letter = tne.getMapSheet().toUpperCase().charAt(0) - 65;
        long sheetEBound = 1970000 + 40000 * letter;
        // addToStart restores the hundreds-of-km digits from the sheet edge. For sheet A, edge
        // 1970000 and east metres 5000: 5000 is below 70000, so the result is 1970000 + 5000 +
        // 100000 - 70000 = 2005000.
        long easting = addToStart(sheetEBound, tne.getEastMetres());

        int number = Integer.parseInt(tne.getMapSheet().substring(1,tne.getMapSheet().length()));
        long sheetNBound = 6790000-30000*number;
        long northing = addToStart(sheetNBound, tne.getNorthMetres());

        return new NorthingEasting(northing, easting);
    }

    /**
     * Replaces the last five digits of the start value with the local value,
     * moving up by 100000 when the local value is below those digits.
     */
    public long addToStart(long start, int local) {
        //get the end of the start
        int iStart=(int) (start% 100000);
        
        // A local value at or above the start's last five digits stays in the same 100 km block. A
        // value below them belongs to the next block up, which is why 100000 is added in the else
        // branch.
        if (local>=iStart) {
            return start+local-iStart;
        }else{
            return (start+local+100000)-iStart;
        }
    }

    /**
     * Converts a coordinate in the given datum to a truncated NZMS260 coordinate.
     */
    public Coordinate convertFromDatum(Datum datum, Coordinate pt) {
        if (datum.getClass().equals(nzmg.getClass())) {
            //TODO if largescale maps enabled will need name of mapsheet and scale correct
            //full NZMG coord to truncated NZMG coord conversion

            //calc the map sheet
            int i=(int) Math.floor( (pt.getEastWest()-1970000)/40000);
            char letter=(char)(65+i);

            int j = (int) Math.floor((6820000 - pt.getNorthSouth()) / 30000);
            // Row numbers below 10 are zero-padded so the sheet name keeps three characters and
            // can pass isValidMapSheet.
            String mapSheet = letter + (j<10?"0":"") +j;
            //truncate down and pass as truncated
            double northing =pt.getNorthSouth() % 100000;
            northing=northing/100;
            double easting = pt.getEastWest() % 100000;
            easting=easting/100;
            // 3 is passed in the argument position where parseCoordinate and getCoordinateFromXML
            // pass the count of digits before the decimal point of the northing.
            TruncNorthingEasting tne = new TruncNorthingEasting(northing,
                    easting, mapSheet, 3);

            if (coordinateAcceptable(tne)) {
                return tne;
            } else {
                throw new IllegalArgumentException("Coordinate not in correct geographic area");
            }
        } else {
            // A coordinate in any other datum is first converted to full NZMG, and the method then
            // recurses once into the NZMG branch.
            return convertFromDatum(nzmg, nzmg.convertFromDatum(datum, pt));
        }
    }

    public String getStringFor(Coordinate pt) {
        if (!coordinateAcceptable(pt)) {
            throw new IllegalArgumentException(
                    "NZMS260 Coordinates must be expressed in valid truncated northing and easting");
        }
        TruncNorthingEasting tne = (TruncNorthingEasting) pt;
        // Produces SHEET|EASTING|NORTHING, the layout that parseCoordinate reads back.
        return tne.getMapSheet() + "|" + tne.getEastWestString() +
                "|" + tne.getNorthSouthString();
    }

    @Override
    public String getHumanStringFor(Coordinate pt) {
        // Pipes become spaces, for example "B44 234.5 850 (NZMS260 map reference (truncated))".
        return getStringFor(pt).replaceAll("\\|", " ") +" (" + getHumanName() +")";
    }

    // format: SHEET|EASTING|NORTHING
    public Coordinate parseCoordinate(String text) {
        try {
            // The sheet is the text before the first pipe, the easting lies between the first and
            // last pipe, and the northing follows the last pipe. For "B44|234.5|850" the northing
            // text is "850", so length is 3.
            String northing = text.substring(text.lastIndexOf("|") + 1, text.length());
            int length = northing.indexOf(".") == -1 ? northing.length() : northing.indexOf(".");
            return new TruncNorthingEasting(Double.parseDouble(northing),
                    Double.parseDouble(text.substring(text.indexOf("|") + 1, text.lastIndexOf("|"))), text.substring(0, text.indexOf("|")), length);
        } catch (Exception e) {
            // Any failure, including a missing pipe or unparseable number, is reported as
            // InvalidCoordinateException. The coordinate is not checked against its sheet here.
            throw new InvalidCoordinateException();
        }
    }

    public int getDatabaseId() {
        return 16;
    }

    @Override
    public String asXML(Coordinate coord) {
        if (!coordinateAcceptable(coord)) {
            throw new IllegalArgumentException(
                    "NZMS260 Coordinates must be expressed in valid truncated northing and easting");
        }
        TruncNorthingEasting tne = (TruncNorthingEasting) coord;
        return "<grid-ref><coord-sys>NZMG</coord-sys><map-series>NZMS260</map-series>" +
                "<map-sheet>"+tne.getMapSheet()+"</map-sheet><northing>" +
                tne.getNorthSouthString() + "</northing><easting>" + tne.getEastWestString() +
                "</easting></grid-ref>";
    }

    @Override
    public Coordinate getCoordinateFromXML(Element coord) {
        String northing = XMLUtils.getTagValue("northing", coord);
        // length is the number of northing digits before any decimal point, the same rule
        // parseCoordinate uses.
        int length = northing.indexOf(".") == -1 ? northing.length() : northing.indexOf(".");
        return new TruncNorthingEasting(Double.parseDouble(northing),
                Double.parseDouble(XMLUtils.getTagValue("easting", coord)), XMLUtils.getTagValue("map-sheet", coord), length);
    }

    public boolean isDatumFor(Element coord, String tagName, String datum, String coordSys) {
        if (!tagName.equals("grid-ref")) {
            return false;
        }
        NodeList list = coord.getElementsByTagName("map-series");
        // Only a grid-ref element with coordinate system NZMG whose first map-series element holds
        // NZMS260, ignoring surrounding whitespace, is claimed by this datum.
        return "NZMG".equals(coordSys) && list.getLength() > 0 &&
                list.item(0).getFirstChild().getNodeValue().trim().equals("NZMS260");
    }

    @Override
    public boolean isMapSheetSystem() {
        return true;
    }
}
