/*
 * Holds a plain northing and easting as doubles. The string getters give the raw values, while
 * getNorthing, getEasting and toString round them to whole units. parseWKT builds one from a WKT
 * point, reading easting first.
 */
package nz.pelsarix.gns.util.map;

/**
 * Unified class to represent a northing and easting
 *
 * Equivalent to a point in WKT format.
 */
public class NorthingEasting implements Datum.Coordinate {
    double e;
    double n;

    public NorthingEasting(double northing, double easting) {
        n = northing;
        e = easting;
    }

    public double getNorthSouth() {
        return n;
    }

    public String getNorthSouthString() {
        return String.valueOf(getNorthSouth());
    }

    public double getEastWest() {
        return e;
    }

    public String getEastWestString() {
        return String.valueOf(getEastWest());
    }

    public long getNorthing() {
    // Math.round rounds halves upward, so 5485000.5 gives 5485001.
    return Math.round(n);
    }

     public long getEasting() {
        return Math.round(e);
    }

    @Override
    public String toString() {
        return getEasting() + "E " + getNorthing() + "N";
    }

    public static Datum.Coordinate parseWKT(String wkt) {
        if (!wkt.startsWith("POINT")) throw new InvalidCoordinateException("WKT is not a point");
        // For "POINT (2023450 5485000)" the first number, 2023450, becomes the easting and the
        // second, 5485000, the northing. The text is split at the first space after trimming.
        wkt = wkt.substring(wkt.indexOf("(") + 1, wkt.indexOf(")")).trim();
        int index = wkt.indexOf(" ");
        return new NorthingEasting(
                Double.parseDouble(wkt.substring(index + 1)),
                Double.parseDouble(wkt.substring(0, index)));
    }
}
