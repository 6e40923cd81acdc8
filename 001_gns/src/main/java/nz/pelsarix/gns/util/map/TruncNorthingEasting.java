package nz.pelsarix.gns.util.map;

/**
 * Class for representing truncated northing and easting numbers
 * @see NorthingEasting
 */
public class TruncNorthingEasting implements Datum.MapSheetCoordinate {
    String mapSheet;
    double n;
    double e;
    boolean is10;

    public TruncNorthingEasting(String mapSheet, double northing, double easting) {
        // Values under 1000 in magnitude are taken as 3-digit references, others as 4-digit. Note
        // that this constructor takes mapSheet first, while the other takes it last.
        this(northing, easting, mapSheet, Math.abs(northing) < 1000 ? 3 : 4);
    }

    /**
     * Create a new TruncNorthingEasting with the specified values
     * @param northing
     * @param easting
     * @param mapSheet
     * @param precision The number of digits in the truncated number
     */
    public TruncNorthingEasting(double northing, double easting, String mapSheet, int precision) {
        e = easting;
        n = northing;
        this.mapSheet = mapSheet;
        is10 = true;
        // Any precision other than 3 or 4 is rejected.
        if (precision == 3)
            is10 = false;
        else if (precision == 4)
            is10 = true;
        else throw new IllegalArgumentException("precision must be either 3 or 4");
    }

    public String getMapSheet() {
        return mapSheet;
    }

    /**
     * gets the truncated Northing value
     * @return Northing value (double)
     */
    public double getNorthSouth(){
        return n;
    }

    /**
     * gets the truncated Easting value
     * @return return Easting value (double)
     */
    public double getEastWest(){
        return e;
    }

    /**
     * gets the Northing number, without truncation
     * @return The Northing in metres
     */
    public int getNorthMetres() {
        // A 4-digit value counts tens of metres and a 3-digit value hundreds, e.g. 590 gives 59000
        // m.
        return (int) Math.round(is10 ?
                n * 10 :
                n * 100);
    }

    /**
     * gets the Easting number, without truncation
     * @return The Easting in metres
     */
    public int getEastMetres() {
        return (int) Math.round(is10 ?
                e * 10 :
                e * 100);
    }

    /**
     * gets the Northing number, truncated to 4 digits
     * @return The Northing
     */
    public int getFourDigitNorthing() {
        // A 3-digit value gains one digit, e.g. 590 becomes 5900.
        return (int) Math.round(is10 ?
                n :
                n * 10);
    }

    /**
     * gets the Easting number, truncated to 4 digits
     * @return The Easting
     */
    public int getFourDigitEasting() {
        return (int) Math.round(is10 ?
                e :
                e * 10);
    }

    public String getFourDigitEastingString() {
        return getPaddingZeros(getFourDigitEasting()) + String.valueOf(getFourDigitEasting());
    }

    public String getFourDigitNorthingString() {
        return getPaddingZeros(getFourDigitNorthing()) + String.valueOf(getFourDigitNorthing());
    }

    /**
     * Get the string representation of the the truncated northing number
     * @return String the what ever the precision should be
     */
    public String getNorthSouthString() {
        // A 3-digit string keeps the first three characters of the padded 4-digit form, e.g. 59
        // becomes "0590", then "059".
        return is10 ? getFourDigitNorthingString() : getFourDigitNorthingString().substring(0, 3);
    }

    public String getEastWestString() {
        return is10 ? getFourDigitEastingString() : getFourDigitEastingString().substring(0, 3);
    }

    /**
     * Leading zeros needed to pad the number to four digits
     */
    private String getPaddingZeros(int c) {
        if (c >= 1000) {
            return "";

        }

        if (c >= 100) {
            return "0";

        }

        if (c >= 10) {
            return "00";

        }

        if (c >= 0) {
            return "000";

        }

        return "0000";
    }


    public int getPrecision() {
        return is10 ? 4 : 3;
    }

    
}
