package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.core.xml.XMLUtils;
import nz.pelsarix.gns.util.map.Datum;
import nz.pelsarix.gns.util.map.DatumFactory;
import nz.pelsarix.gns.util.map.InvalidCoordinateException;
import nz.pelsarix.gns.util.map.NorthingEasting;
import nz.pelsarix.gns.util.map.TruncNorthingEasting;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Truncated coordinates for NZTopo50
 */
public class NZTopo50 extends NZTM {

    /**
     * Every sheet code appended below is four characters, two letters then two digits.
     * isValidMapSheet looks for a whole code in this one joined string, so the order of codes and
     * repeated codes make no difference.
     */
    private static final String validMapSheets;

    static {
        String letters = "";
        letters += "AS21";
        letters += "AS22";
        letters += "AT24";
        letters += "AT25";
        letters += "AU25";
        letters += "AU26";
        letters += "AU27";
        letters += "AU28";
        letters += "AU29";
        letters += "AV25";
        letters += "AV26";
        letters += "AV27";
        letters += "AV28";
        letters += "AV29";
        letters += "AV30";
        letters += "AW26";
        letters += "AW27";
        letters += "AW28";
        letters += "AW29";
        letters += "AW30";
        letters += "AW31";
        letters += "AW32";
        letters += "AX27";
        letters += "AX28";
        letters += "AX29";
        letters += "AX30";
        letters += "AX31";
        letters += "AX32";
        letters += "AX33";
        letters += "AY28";
        letters += "AY29";
        letters += "AY30";
        letters += "AY31";
        letters += "AY32";
        letters += "AY33";
        letters += "AY34";
        letters += "AZ35";
        letters += "AZ36";
        letters += "BA31";
        letters += "BA31";
        letters += "BA32";
        letters += "BA33";
        letters += "BA34";
        letters += "BA35";
        letters += "BA36";
        letters += "BB31";
        letters += "BB32";
        letters += "BB33";
        letters += "BB34";
        letters += "BB35";
        letters += "BB36";
        letters += "BC31";
        letters += "BC32";
        letters += "BC33";
        letters += "BC34";
        letters += "BC35";
        letters += "BC36";
        letters += "BC37";
        letters += "BC40";
        letters += "BD31";
        letters += "BD32";
        letters += "BD33";
        letters += "BD34";
        letters += "BD35";
        letters += "BD36";
        letters += "BD37";
        letters += "BD38";
        letters += "BD39";
        letters += "BD40";
        letters += "BD42";
        letters += "BD43";
        letters += "BD44";
        letters += "BD45";
        letters += "BE31";
        letters += "BE32";
        letters += "BE33";
        letters += "BE34";
        letters += "BE35";
        letters += "BE36";
        letters += "BE37";
        letters += "BE38";
        letters += "BE39";
        letters += "BE40";
        letters += "BE41";
        letters += "BE42";
        letters += "BE43";
        letters += "BE44";
        letters += "BE44";
        letters += "BE45";
        letters += "BF31";
        letters += "BF32";
        letters += "BF33";
        letters += "BF34";
        letters += "BF35";
        letters += "BF36";
        letters += "BF37";
        letters += "BF38";
        letters += "BF39";
        letters += "BF40";
        letters += "BF41";
        letters += "BF42";
        letters += "BF43";
        letters += "BF44";
        letters += "BF45";
        letters += "BG30";
        letters += "BG31";
        letters += "BG32";
        letters += "BG33";
        letters += "BG34";
        letters += "BG35";
        letters += "BG36";
        letters += "BG37";
        letters += "BG38";
        letters += "BG39";
        letters += "BG40";
        letters += "BG41";
        letters += "BG42";
        letters += "BG43";
        letters += "BG44";
        letters += "BH28";
        letters += "BH29";
        letters += "BH30";
        letters += "BH31";
        letters += "BH32";
        letters += "BH33";
        letters += "BH34";
        letters += "BH35";
        letters += "BH36";
        letters += "BH37";
        letters += "BH38";
        letters += "BH39";
        letters += "BH40";
        letters += "BH41";
        letters += "BH42";
        letters += "BH43";
        letters += "BJ28";
        letters += "BJ29";
        letters += "BJ30";
        letters += "BJ31";
        letters += "BJ32";
        letters += "BJ33";
        letters += "BJ34";
        letters += "BJ35";
        letters += "BJ36";
        letters += "BJ37";
        letters += "BJ38";
        letters += "BJ39";
        letters += "BJ40";
        letters += "BJ41";
        letters += "BJ42";
        letters += "BJ43";
        letters += "BK28";
        letters += "BK29";
        letters += "BK30";
        letters += "BK31";
        letters += "BK32";
        letters += "BK33";
        letters += "BK34";
        letters += "BK35";
        letters += "BK36";
        letters += "BK37";
        letters += "BK38";
        letters += "BK39";
        letters += "BK40";
        letters += "BL31";
        letters += "BL32";
        letters += "BL33";
        letters += "BL34";
        letters += "BL35";
        letters += "BL36";
        letters += "BL37";
        letters += "BL38";
        letters += "BL39";
        letters += "BM24";
        letters += "BM25";
        letters += "BM33";
        letters += "BM34";
        letters += "BM35";
        letters += "BM36";
        letters += "BM37";
        letters += "BM38";
        letters += "BM39";
        letters += "BN22";
        letters += "BN23";
        letters += "BN24";
        letters += "BN25";
        letters += "BN28";
        letters += "BN29";
        letters += "BN32";
        letters += "BN33";
        letters += "BN34";
        letters += "BN35";
        letters += "BN36";
        letters += "BN37";
        letters += "BN38";
        letters += "BP22";
        letters += "BP23";
        letters += "BP24";
        letters += "BP25";
        letters += "BP26";
        letters += "BP27";
        letters += "BP28";
        letters += "BP29";
        letters += "BP30";
        letters += "BP31";
        letters += "BP32";
        letters += "BP33";
        letters += "BP34";
        letters += "BP35";
        letters += "BP36";
        letters += "BQ21";
        letters += "BQ22";
        letters += "BQ23";
        letters += "BQ24";
        letters += "BQ25";
        letters += "BQ26";
        letters += "BQ27";
        letters += "BQ28";
        letters += "BQ29";
        letters += "BQ30";
        letters += "BQ31";
        letters += "BQ32";
        letters += "BQ33";
        letters += "BQ34";
        letters += "BQ35";
        letters += "BQ36";
        letters += "BR20";
        letters += "BR21";
        letters += "BR22";
        letters += "BR23";
        letters += "BR24";
        letters += "BR25";
        letters += "BR26";
        letters += "BR27";
        letters += "BR28";
        letters += "BR29";
        letters += "BR33";
        letters += "BR34";
        letters += "BS19";
        letters += "BS20";
        letters += "BS21";
        letters += "BS22";
        letters += "BS23";
        letters += "BS24";
        letters += "BS25";
        letters += "BS26";
        letters += "BS27";
        letters += "BS28";
        letters += "BS29";
        letters += "BT19";
        letters += "BT20";
        letters += "BT21";
        letters += "BT22";
        letters += "BT23";
        letters += "BT24";
        letters += "BT25";
        letters += "BT26";
        letters += "BT27";
        letters += "BT28";
        letters += "BU18";
        letters += "BU19";
        letters += "BU20";
        letters += "BU21";
        letters += "BU22";
        letters += "BU23";
        letters += "BU24";
        letters += "BU25";
        letters += "BU26";
        letters += "BU27";
        letters += "BV16";
        letters += "BV17";
        letters += "BV18";
        letters += "BV19";
        letters += "BV20";
        letters += "BV21";
        letters += "BV22";
        letters += "BV23";
        letters += "BV24";
        letters += "BV25";
        letters += "BV26";
        letters += "BW14";
        letters += "BW15";
        letters += "BW16";
        letters += "BW17";
        letters += "BW18";
        letters += "BW19";
        letters += "BW20";
        letters += "BW21";
        letters += "BW22";
        letters += "BW23";
        letters += "BW24";
        letters += "BX12";
        letters += "BX13";
        letters += "BX14";
        letters += "BX15";
        letters += "BX16";
        letters += "BX17";
        letters += "BX18";
        letters += "BX19";
        letters += "BX20";
        letters += "BX21";
        letters += "BX22";
        letters += "BX23";
        letters += "BX24";
        letters += "BX25";
        letters += "BY10";
        letters += "BY11";
        letters += "BY12";
        letters += "BY13";
        letters += "BY14";
        letters += "BY15";
        letters += "BY16";
        letters += "BY17";
        letters += "BY18";
        letters += "BY19";
        letters += "BY20";
        letters += "BY21";
        letters += "BY22";
        letters += "BY23";
        letters += "BY24";
        letters += "BY25";
        letters += "BZ09";
        letters += "BZ10";
        letters += "BZ11";
        letters += "BZ12";
        letters += "BZ13";
        letters += "BZ14";
        letters += "BZ15";
        letters += "BZ16";
        letters += "BZ17";
        letters += "BZ18";
        letters += "BZ19";
        letters += "BZ20";
        letters += "BZ21";
        letters += "CA07";
        letters += "CA08";
        letters += "CA09";
        letters += "CA10";
        letters += "CA11";
        letters += "CA12";
        letters += "CA13";
        letters += "CA14";
        letters += "CA15";
        letters += "CA16";
        letters += "CA17";
        letters += "CA18";
        letters += "CA19";
        letters += "CB06";
        letters += "CB07";
        letters += "CB08";
        letters += "CB09";
        letters += "CB10";
        letters += "CB11";
        letters += "CB12";
        letters += "CB13";
        letters += "CB14";
        letters += "CB15";
        letters += "CB16";
        letters += "CB17";
        letters += "CB18";
        letters += "CB19";
        letters += "CC05";
        letters += "CC06";
        letters += "CC07";
        letters += "CC08";
        letters += "CC09";
        letters += "CC10";
        letters += "CC11";
        letters += "CC12";
        letters += "CC13";
        letters += "CC14";
        letters += "CC15";
        letters += "CC16";
        letters += "CC17";
        letters += "CC18";
        letters += "CC19";
        letters += "CD04";
        letters += "CD05";
        letters += "CD06";
        letters += "CD07";
        letters += "CD08";
        letters += "CD09";
        letters += "CD10";
        letters += "CD11";
        letters += "CD12";
        letters += "CD13";
        letters += "CD14";
        letters += "CD15";
        letters += "CD16";
        letters += "CD17";
        letters += "CD18";
        letters += "CE04";
        letters += "CE05";
        letters += "CE06";
        letters += "CE07";
        letters += "CE08";
        letters += "CE09";
        letters += "CE10";
        letters += "CE11";
        letters += "CE12";
        letters += "CE13";
        letters += "CE14";
        letters += "CE15";
        letters += "CE16";
        letters += "CE17";
        letters += "CE18";
        letters += "CF04";
        letters += "CF05";
        letters += "CF06";
        letters += "CF07";
        letters += "CF08";
        letters += "CF09";
        letters += "CF10";
        letters += "CF11";
        letters += "CF12";
        letters += "CF13";
        letters += "CF14";
        letters += "CF15";
        letters += "CF16";
        letters += "CG05";
        letters += "CG06";
        letters += "CG07";
        letters += "CG08";
        letters += "CG09";
        letters += "CG10";
        letters += "CG11";
        letters += "CG12";
        letters += "CG13";
        letters += "CG14";
        letters += "CG15";
        letters += "CH05";
        letters += "CH06";
        letters += "CH08";
        letters += "CH09";
        letters += "CH10";
        letters += "CH11";
        letters += "CH12";
        letters += "CH13";
        letters += "CJ07";
        letters += "CJ08";
        letters += "CJ09";
        letters += "CJ10";
        letters += "CK07";
        letters += "CK08";
        validMapSheets = letters;
    }

    /**
     * Holds no state of its own; the sheet list and the NZTM helper are both static.
     */
    public NZTopo50() {
    }

    @Override
    public String getName() {
        return "NZTopo50";
    }

    /**
     * For displaying to user.
     *
     * @return A label for humans. Default is same as name.
     */
    @Override
    public String getHumanName() {
        return "NZTopo50 map reference (truncated)";
    }

    @Override
    public boolean coordinateAcceptable(Datum.Coordinate c) {
        // Only TruncNorthingEasting is accepted. The sheet list is checked first, so
        // isTruncCoordOnSheet only runs on codes that indexOf finds in validMapSheets. That method
        // can throw for letters getLetter rejects or for non-numeric sheet digits.
        if (c instanceof TruncNorthingEasting) {
            final TruncNorthingEasting tne = (TruncNorthingEasting) c;
            if (!isValidMapSheet(tne.getMapSheet())) {
                return false;
            }
            if (!isTruncCoordOnSheet(tne)) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isValidMapSheet(String mapSheet) {
        // Case-sensitive, so a lower-case code is not found even though getLetter would accept it.
        // A null code makes indexOf throw NullPointerException. Only a four-character code found
        // where a code starts counts, not a piece of one or a span across two.
        return mapSheet.length() == 4 && validMapSheets.indexOf(mapSheet) % 4 == 0;
    }

    /**
     * Sheets are 36 km north-south and 24 km east-west. Bounds here are in tens of metres, cut to
     * the last four digits. A sheet therefore spans 3600 units north and 2400 east, and the range
     * may wrap past 9999 back to 0. Throws IllegalArgumentException from getLetter for BI, BO or
     * CI, and NumberFormatException if the characters after the first two are not digits.
     */
    public static boolean isTruncCoordOnSheet(TruncNorthingEasting tne) {
        // Check if northing is in range.
        // First work out how far on particular map sheet area we are.
        int letter = getLetter(tne.getMapSheet());
        // Now work out the bounds of the nearest truncated n,es.
        long sheetNBound = 6198000 - 36000 * letter;
        // sheetNBound is the sheet's southern edge. Example: BE gives letter 12, so the edge is
        // 6198000 - 432000 = 5766000, and 576600 % 10000 = 6600.
        long truncNBound = (sheetNBound / 10) % 10000;

        // Now get the actual part of the northing.
        int northing = tne.getFourDigitNorthing();

        // Now check to see if it falls between existing ten kilometre blocks
        // If it does continue, if it doesn't invalid.
        if (truncNBound <= 6400) {
            // Since 6400 + 3600 = 10000, the range does not wrap here and both ends are checked.
            if (northing < truncNBound || northing > (truncNBound + 3600)) {
                return false;
            }
        } else {
            // Wrapped range: only the gap between truncNBound - 6400 and truncNBound is rejected.
            // For BE, 6600 gives valid northings 6600..9999 and 0..200.
            if (northing < truncNBound && northing > (truncNBound - 6400)) {
                return false;
            }
        }

        // Check if easting is in range.
        int number = Integer.parseInt(tne.getMapSheet().substring(2,
                tne.getMapSheet().length()));
        // Sheet number 04 has its western edge at 1084000, and each column is 24000 m wide.
        number = number - 4;

        // Western edge of the sheet. Example: BE31 gives 27 * 24000 + 1084000 = 1732000.
        // truncEBound is then 173200 % 10000 = 3200, so eastings 3200..5600 are accepted.
        long sheetEBound = 1084000 + 24000 * number;
        long truncEBound = (sheetEBound / 10) % 10000;

        // Now get the actual part of the easting.
        int easting = tne.getFourDigitEasting();

        // Since 7600 + 2400 = 10000, the easting range does not wrap at or below this value.
        if (truncEBound <= 7600) {
            if (easting < truncEBound || easting > (truncEBound + 2400)) {
                return false;
            }
        } else {
            // Wrapped range: only the gap between truncEBound - 7600 and truncEBound is rejected.
            if (easting < truncEBound && easting > (truncEBound - 7600)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Class preferredCoordinate() {
        return TruncNorthingEasting.class;
    }

    /**
     * Used for all conversions to non-NZTopo50 coordinates.
     */
    private static NZTM nztm = (NZTM) DatumFactory.createDatum("NZTM");

    /**
     * Convert to NZGD49.
     *
     * @param pt Original coordinate. Must be a valid TruncNorthingEasting.
     *
     * @return Point on NZGD49 datum.
     */
    @Override
    public Datum.LatLong convertToNZGD49(Datum.Coordinate pt) {
        if (!coordinateAcceptable(pt)) {
            throw new IllegalArgumentException(
                    "NZTopo50 Coordinates must be expressed in valid truncated northing and easting");
        } else {
            // Goes through full NZTM: the sheet reference is expanded to a NorthingEasting, then
            // the NZTM datum projects it.
            return nztm.convertToNZGD49(this.convertToDatum(nztm, pt));
        }
    }

    /**
     * Convert from NZGD49 to this datum.
     *
     * @param ll The NZGD49 geographic coordinate.
     * @return The resultant truncated easting and northing coordinate.
     */
    @Override
    public Datum.Coordinate convertFromNZGD49(Datum.LatLong ll) {
        // NZGD49 goes to NZTM, then to a sheet reference. Throws IllegalArgumentException if the
        // point falls outside a listed sheet.
        return convertFromDatum(nztm, nztm.convertFromNZGD49(ll));
    }

    /**
     * Convert this coordinate to a different datum.
     *
     * @param datum The <code>Datum</code> to convert TO.
     * @param pt Original coordinate. Must be a valid TruncNorthingEasting.
     * @return Coordinate on new datum.
     */
    @Override
    public Datum.Coordinate convertToDatum(Datum datum, Datum.Coordinate pt) {
        if (!coordinateAcceptable(pt)) {
            throw new IllegalArgumentException(
                    "NZTopo50 Coordinates must be expressed in valid truncated northing and easting");
        }
        // If we are converting back to NZTM we need to make sure we convert
        // to a full NorthingEasting coordinate.
        if (datum.getClass().equals(NZTM.class)) {
            // The class test above is on the exact class, so subclasses of NZTM, this one
            // included, take the else branch.
            TruncNorthingEasting tne = (TruncNorthingEasting) pt;
            return (this.convertToFullNZTM(tne));
        } else {
            // Two steps: first to full NZTM, then NZTM converts on to the target datum.
            return (nztm.convertToDatum(datum, this.convertToDatum(nztm, pt)));
        }
    }

    /**
     * This method converts a truncNorthingEasting to a NorthingEasting that can
     * be used to convert to and from other coordinate systems.
     *
     * @param tne The coordinate to convert.
     * @return A standard NorthingEasting coordinate.
     */
    private NorthingEasting convertToFullNZTM(TruncNorthingEasting tne) {
        if (!coordinateAcceptable(tne)) {
            throw new IllegalArgumentException("Coordinate not in "
                    + "correct geographic area");
        }

        int letter = getLetter(tne.getMapSheet());

        // Now work out the bounds of the nearest truncated n,es.
        long sheetNBound = 6198000 - 36000 * letter;
        // The southern edge plus the in-block metres gives the first value not below the edge.
        // Example: edge 5766000 with 71234 m gives 5771234; with 500 m it gives 5800500.
        long northing = this.addToStart(sheetNBound, tne.getNorthMetres());

        // We have the bounds of the particular sheet.
        // For East e.g. BE05 is 05-04=01 is 1*24000+1084000
        int number = Integer.parseInt(tne.getMapSheet().substring(2,
                tne.getMapSheet().length()));
        number = number - 4;
        long sheetEBound = 1084000 + 24000 * number;
        // Same for the easting from the western edge. Example: 1732000 with 45678 m gives 1745678.
        long easting = this.addToStart(sheetEBound, tne.getEastMetres());

        return new NorthingEasting(northing, easting);
    }

    /**
     * Works out the row number of a map sheet from its two letter prefix.
     *
     * @return number representation of the letters.
     */
    private static int getLetter(String mapSheet) {
        // Now we need to work out the map code.
        int firstLetter = mapSheet.toUpperCase().charAt(0);
        int secondLetter = mapSheet.toUpperCase().charAt(1);

        // Row number counted from AS = 0, since 65 * 26 + 83 = 1773. BE gives 1716 + 69 - 1773 =
        // 12. Upper-casing lets lower-case codes through here. The row is used as the southern
        // edge: row r ends 36000 * r below 6198000.
        int letter = firstLetter * 26 + secondLetter;
        // The number we are calculating is the number of northings from where
        // we are now to where A is.
        letter = letter - 1773;

        // If we have a non-existant letter((A)S?,(B)A+/B)C-) we throw an
        // exception.
        if (letter == 16 || letter == 22 || letter == 42) {
            // BI (16), BO (22) and CI (42) are not rows. Every other letter pair passes this
            // check.
            throw new IllegalArgumentException(mapSheet
                    + " not valid for NZTopo50");
        }
        // Now we need to skip the letters that are not used
        // wherever we currently are.
        if (letter >= 17) {
            // Each of these threshold checks sees the value already shifted by the ones before it.
            // Example: CJ goes 43, 42, 41, 40, while CH goes 41, 40, 39 and stays at 39.
            letter = letter - 1;
        }
        if (letter >= 21) {
            letter = letter - 1;
        }
        if (letter >= 40) {
            letter = letter - 1;
        }
        return letter;
    }

    /**
     * Adds a local grid millennial number to a regional/astro multiple
     * hundred-thousand values to give a one million meter metric value of
     * Northing or Easting. No matter where the start is the number always moves
     * upwards (e.g. if the start number is 5,630,000 and the local is 10 then
     * the returned number will be 5,700,010).
     *
     * @param start The regional base number in metres.
     * @param local The local grid number (ranging 0 to 99,999 metres)
     * @return A regional calculated Northing or Easting
     */
    public long addToStart(long start, int local) {
        // The result always lies in [start, start + 100000). It is the base of start's 100 km
        // block plus local, or the next block's base plus local when local is below start's
        // in-block part.
        int iStart = (int) (start % 100000);
        if (local >= iStart) {
            return ((start - iStart) + local);
        } else {
            return ((start - iStart) + local + 100000);
        }
    }

    /**
     * Convert another object to NZTopo50.
     *
     * @param datum The datum the provided coordinate is on.
     * @param pt The original coordinate. Must be NorthingEasting.
     * @return Coordinate on NZTopo50.
     */
    @Override
    public Datum.Coordinate convertFromDatum(Datum datum, Datum.Coordinate pt) {
        // Compared with nztm's runtime class. pt is then read as an NZTM northing and easting in
        // metres.
        if (datum.getClass().equals(nztm.getClass())) {
            // We must have a TM projected NZTM coordinate.
            String letter = getLetter(pt.getNorthSouth());
            // Counts 24 km columns from 1084000, then adds 4 to get the sheet number. Example:
            // easting 1745678 gives floor(661678 / 24000) = 27, which is sheet 31.
            int number = (int) Math.floor((pt.getEastWest() - 1084000.00) / 24000.00);
            number = number + 4;
            // Sheet numbers under 10 are zero-padded to keep the four-character code, e.g. CD04.
            String mapSheet = letter + (number < 10 ? "0" : "")
                    + String.valueOf(number);
            // Metres within the 100 km block divided by 100. Example: northing 5771234 gives 71234
            // / 100 = 712.34.
            double northing = (pt.getNorthSouth() % 100000) / 100.00;
            double easting = (pt.getEastWest() % 100000) / 100.00;
            Datum.Coordinate outputCoord = new TruncNorthingEasting(northing,
                    easting, mapSheet, 3);
            // A code built from the numbers may not be a listed sheet; such points are rejected
            // here.
            if (coordinateAcceptable(outputCoord)) {
                return (outputCoord);
            } else {
                throw new IllegalArgumentException("Coordinate not in "
                        + "correct geographic area");
            }
        } else {
            // Any other datum is converted to NZTM first and then handled by the branch above.
            return this.convertFromDatum(nztm, nztm.convertFromDatum(datum, pt));
        }
    }

    /**
     * Counts blocks from AT = 0, one less than getLetter(String) gives for the same sheet. Block k
     * covers 6198000 - 36000 * (k + 1) up to 6198000 - 36000 * k. The + 19 is the offset of 'T'
     * from 'A'. Example: 5771234 gives floor(426766 / 36000) = 11, then 11 + 19 = 30, which is 'B'
     * then 'E', so BE.
     */
    private static String getLetter(double northing) {
        // First up get the number of 36 kilometre blocks south of the
        // beginning.
        int letter = (int) Math.floor((6198000 - northing) / 36000.00);

        // Now we need to stick an additional letter in after I, O and Z
        // wherever we currently are.
        if (letter >= 15) {
            // These steps leave gaps at BI, BO and CI. Each check sees the value already shifted
            // by the earlier ones.
            letter = letter + 1;
        }
        if (letter >= 21) {
            letter = letter + 1;
        }
        if (letter >= 41) {
            letter = letter + 1;
        }
        // We now project back to a point where the letter is a number.
        letter = letter + 19;
        // Now we need to calculate the letter equivalents for the number.
        char firstLetter = (char) (Math.floor(letter / 26) + 65);
        char secondLetter = (char) ((letter % 26) + 65);
        return String.valueOf(firstLetter) + String.valueOf(secondLetter);
    }

    /**
     * Get String representation for saving
     *
     * @param pt A coordinate.
     * @return String representation of this coordinate on Map Sheet system.
     */
    @Override
    public String getStringFor(Datum.Coordinate pt) {
        if (!coordinateAcceptable(pt)) {
            throw new IllegalArgumentException(
                    "NZTopo50 Coordinates must be expressed in valid truncated northing and easting");
        }
        TruncNorthingEasting tne = (TruncNorthingEasting) pt;
        // The saved form is sheet|easting|northing, easting first. parseCoordinate reads the
        // fields back in that order.
        return tne.getMapSheet() + "|" + tne.getEastWestString() + "|"
                + tne.getNorthSouthString();
    }

    /**
     * Get String representation for display
     *
     * @param pt A coordinate.
     * @return An abbreviated readable String representation of this coordinate
     * on Map Sheet system.
     */
    @Override
    public String getHumanStringFor(Datum.Coordinate pt) {
        // Same checks and exception as getStringFor. The separators become spaces and the human
        // name is appended.
        return getStringFor(pt).replaceAll("\\|", " ") + " (" + getHumanName()
                + ")";
    }

    /**
     * Parse a coordinate in the form produced by getStringFor.
     *
     * @param s String to parse.
     * @return NZTopo50 coordinate.
     */
    @Override
    public Datum.Coordinate parseCoordinate(String s) {
        try {
            // The northing is after the last '|', the easting between the first and last, and the
            // sheet before the first. The number of characters before any decimal point in the
            // northing becomes the last constructor argument.
            String northing = s.substring(s.lastIndexOf("|") + 1, s.length());
            int length = northing.indexOf(".") == -1 ? northing.length() : northing.indexOf(".");
            return new TruncNorthingEasting(Double.parseDouble(northing),
                    Double.parseDouble(s.substring(s.indexOf("|") + 1, s.lastIndexOf("|"))),
                    s.substring(0, s.indexOf("|")),
                    length);
        } catch (Exception ex) {
            // Any failure, such as a missing '|' or a non-numeric field, is reported as
            // InvalidCoordinateException.
            throw new InvalidCoordinateException();
        }
    }

    /**
     * The database id for this datum.
     */
    @Override
    public int getDatabaseId() {
        return 72;
    }

    /**
     * This class must override this method and return the coordinate as a
     * string that can be used verbatim in xml. That is if the coordinate
     * consists of easting and a northings then this method may return something
     * like "<easting>123456</easting><northing>654321<northing>" but if the
     * coordinates on given for example in lat and lon this method would return
     * something like "<petros>AX35</petros>".
     */
    @Override
    public String asXML(Datum.Coordinate coord) {
        if (!coordinateAcceptable(coord)) {
            throw new IllegalArgumentException("NZTopo50 Coordinates must be "
                    + "expressed in valid truncated northing and easting");
        }
        TruncNorthingEasting tne = (TruncNorthingEasting) coord;
        // The XML puts northing before easting, the reverse of getStringFor. getCoordinateFromXML
        // reads by tag name, so order does not matter there.
        return "<grid-ref><coord-sys>NZTM</coord-sys>"
                + "<map-series>NZTopo50</map-series><map-sheet>"
                + tne.getMapSheet()
                + "</map-sheet><northing>" + tne.getNorthSouthString()
                + "</northing><easting>" + tne.getEastWestString()
                + "</easting></grid-ref>";
    }

    /**
     * Retrieve a coordinate given an xml fragment. This fragment has already
     * been identified as a coord on this coordinate system.
     */
    @Override
    public Datum.Coordinate getCoordinateFromXML(Element coord) {
        String northing = XMLUtils.getTagValue("northing", coord);
        // Same digit-count rule as parseCoordinate.
        int length = northing.indexOf(".") == -1 ? northing.length() : northing.indexOf(".");
        return new TruncNorthingEasting(Double.parseDouble(northing),
                Double.parseDouble(XMLUtils.getTagValue("easting", coord)),
                XMLUtils.getTagValue("map-sheet", coord), length);
    }

    /**
     * Return true if this coordinate can deal with the following information.
     * If it does not return false. So if we are given something like
     * <grid-ref><coord-sys>WGS84</coord-sys>...then return false. If we are
     * given <grid-ref><coord-sys>NZTM</coord-sys ... with map series NZTopo50
     * then return true.
     */
    @Override
    public boolean isDatumFor(Element coord, String tagName, String datum, String coordSys) {
        if (!tagName.equals("grid-ref")) {
            return false;
        }
        // Only handles NZTM so anything else fails.
        NodeList mapSeries = coord.getElementsByTagName("map-series");
        // Short-circuit order matters: item(0) is read only when at least one map-series element
        // exists. Only the first map-series element is compared, after trimming.
        return "NZTM".equals(coordSys)
                && mapSeries.getLength() > 0
                && mapSeries.item(0).getFirstChild().getNodeValue().trim().equals("NZTopo50");
    }

    /**
     * Test to see if this is a mapSheet based system.
     *
     */
    @Override
    public boolean isMapSheetSystem() {
        return true;
    }
}
// end of NZTopo50.java
