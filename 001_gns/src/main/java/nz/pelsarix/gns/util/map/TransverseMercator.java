/*
 * Converts between geographic latitude and longitude in degrees and transverse-mercator easting
 * and northing, using truncated series for the meridian arc (calcM) and the footpoint latitude
 * (calcPhi). The forward path turns degrees into radians, builds the series terms from the datum's
 * semi-major axis and eccentricity, then adds the false offsets. The inverse path removes those
 * offsets, recovers the arc length, derives the footpoint latitude, and applies the inverse
 * series. Projection angles are held in radians but set and read in degrees. NZGD49 conversion,
 * string and XML formatting, and XML matching are layered on top of these two conversions.
 */
package nz.pelsarix.gns.util.map;

import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

import java.awt.geom.Point2D;

import nz.pelsarix.gns.core.xml.XMLUtils;

import org.w3c.dom.Element;

/**
 * Class to represent a Transverse Mercator projection
 * @see Datum
 */
public class TransverseMercator extends NorthingEastingDatum {

    /**
     * k0 is the scale factor on the central meridian, long0r and lat0r are the central meridian
     * and latitude of origin in radians, and fe and fn are the false offsets added after
     * projection.
     */
    private double k0,
            long0r,
            lat0r,
            fe,
            fn;

    /**
     * Supplies the semi-major axis and eccentricity that every conversion and calcM read on each
     * call, so replacing it changes results immediately.
     */
    private Datum datum;

    /**
     * The default constructor sets the scale factor to one, all the other values to zero
     * and uses the WGS84 datum
     */
    public TransverseMercator() {
        setScaleFactor(1.0d);
        setMeridian(0.0d);
        setLatitudeOrigin(0.0d);
        setFalseEast(0.0d);
        setFalseNorth(0.0d);
        setDatum(new WGS84());
    }

    /**
     * Meridian and latitude of origin are given in degrees, and the ellipsoid is fixed to WGS84.
     */
    public TransverseMercator(double scaleFactor, double meridian, double latOrigin, double fEast, double fNorth) {
        setScaleFactor(scaleFactor);
        setMeridian(meridian);
        setLatitudeOrigin(latOrigin);
        setFalseEast(fEast);
        setFalseNorth(fNorth);
        setDatum(new WGS84());
    }

    public TransverseMercator(double scaleFactor, double meridian, double latOrigin, double fEast, double fNorth, Datum datum) {
        setScaleFactor(scaleFactor);
        setMeridian(meridian);
        setLatitudeOrigin(latOrigin);
        setFalseEast(fEast);
        setFalseNorth(fNorth);
        setDatum(datum);
    }

    public double getEarthRadiusA() {
        return datum.getEarthRadiusA();
    }

    public double getEarthRadiusB() {
        return datum.getEarthRadiusB();
    }

    public double getEccentricity() {
        return datum.getEccentricity();
    }

    public void setScaleFactor(double sf) {
        k0 = sf;
    }

    public double getScaleFactor() {
        return k0;
    }

    public void setMeridian(double meridian) {
        // Stored in radians, so 173 degrees becomes about 3.0194, and getMeridian converts back.
        long0r = (Math.PI / 180) * meridian;
    }

    public double getMeridian() {
        return (180 / Math.PI) * long0r;
    }

    public void setLatitudeOrigin(double lat0) {
        lat0r = (Math.PI / 180) * lat0;
    }

    public double getLatitudeOrigin() {
        return (180 / Math.PI) * lat0r;
    }

    public void setFalseEast(double fe) {
        this.fe = fe;
    }

    public double getFalseEast() {
        return fe;
    }

    public void setFalseNorth(double fn) {
        this.fn = fn;
    }

    public double getFalseNorth() {
        return fn;
    }

    public void setDatum(Datum datum) {
        this.datum = datum;
    }

    public Datum getDatum() {
        return this.datum;
    }

    public Point2D convertFromLatLong(double lat, double lon) {
        double latr,
                longr,
                M,
                ESQ,
                N,
                T,
                C,
                A,
                A3,
                x,
                y, e2;

        latr = (Math.PI / 180) * lat;//Change degrees to radians
        longr = (Math.PI / 180) * lon;

        // M is the meridian arc length from the equator to this latitude. The northing uses its
        // difference from the arc at the latitude of origin.
        M = calcM(latr);

        e2 = pow(datum.getEccentricity(), 2);

        // ESQ is the second eccentricity squared, e²/(1−e²).
        ESQ = e2 / (1 - e2);
        N = datum.getEarthRadiusA() / (sqrt((1 - e2 * pow(sin(latr), 2))));
        T = pow(tan(latr), 2);
        C = ESQ * pow(cos(latr), 2);
        // A is the longitude offset from the central meridian scaled by cos(lat). On the central
        // meridian A is 0, so x is exactly fe and y is k0·(M − M0) + fn.
        A = (longr - long0r) * cos(latr);

        A3 = pow(A, 3);

        x = k0 * N * (A + (1 - T + C) * A3 / 6 +
                (5 - 18 * T + T * T + 72 * C - 58 * ESQ) * A3 * A * A / 120);

        y = k0 * ((M - calcM(lat0r)) + N * tan(latr) *
                (A * A / 2 + (5 - T + 9 * C + 4 * C * C) * A3 * A / 24 +
                (61 - 58 * T + T * T + 600 * C - 330 * ESQ) * A3 * A3 / 720));

        x += fe; //include false easting and northing
        y += fn;

        return new Point2D.Double(x, y);

    }

    /**
     * Point2D X is read as longitude and Y as latitude. The result has X as easting and Y as
     * northing.
     */
    public Point2D convertFromLatLong(Point2D pt) {
        return convertFromLatLong(pt.getY(), pt.getX());
    }

    /**
     * Takes northing before easting but returns a point whose X is longitude and Y is latitude,
     * both in degrees.
     */
    public Point2D convertToLatLong(double northing, double easting) {
        double M,
                M0,
                ESQ,
                e1,
                C1,
                T1,
                tmp1,
                N1,
                R1,
                D,
                D2,
                phi1,
                mu,
                longr2,
                latr,
                longr,
                lat,
                lon,
                x,
                y,
                e2;

        x = easting - fe;
        y = northing - fn;

        M0 = calcM(lat0r);
        // Undoing the scale factor gives the footpoint's meridian arc length. The arc at the
        // latitude of origin is added back because forward northings were measured from it.
        M = M0 + y / k0;

        e2 = pow(datum.getEccentricity(), 2);

        ESQ = e2 / (1 - e2);

        e1 = sqrt(1 - e2);
        // e1 is (1 − √(1−e²)) / (1 + √(1−e²)), the parameter of the footpoint series in calcPhi.
        e1 = (1 - e1) / (1 + e1);

        // mu is the rectifying latitude. Its divisor is a times the leading latitude coefficient
        // used in calcM.
        mu = M / (datum.getEarthRadiusA() * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
        phi1 = calcPhi(mu, e1);

        C1 = pow(cos(phi1), 2) * ESQ;
        T1 = pow(tan(phi1), 2);

        tmp1 = sqrt(1 - e2 * sin(phi1) * sin(phi1));

        N1 = datum.getEarthRadiusA() / tmp1;
        R1 = (datum.getEarthRadiusA() * (1 - e2)) / (tmp1 * tmp1 * tmp1);

        // D is the easting offset over the scaled prime-vertical radius. A zero offset makes D 0,
        // giving latitude phi1 and longitude equal to the meridian.
        D = x / (N1 * k0);

        D2 = D * D;

        latr = phi1 - (N1 * tan(phi1) / R1) * (D2 / 2 -
                (5 + 3 * T1 + 10 * C1 - 4 * C1 * C1 - 9 * ESQ) * D2 * D2 / 24 +
                (61 + 90 * T1 + 298 * C1 + 45 * T1 * T1 - 252 * ESQ - 3 * C1 * C1) * D2 * D2 * D2 / 720);

        lat = latr * (180 / Math.PI);

        longr2 = D - (1 + 2 * T1 + C1) * D2 * D / 6 +
                (5 - 2 * C1 + 28 * T1 - 3 * C1 * C1 + 8 * ESQ + 24 * T1 * T1) * D2 * D2 * D / 120;
        longr = longr2 / cos(phi1);

        lon = long0r * (180 / Math.PI) + longr * (180 / Math.PI);

        // Only longitudes above 180 are wrapped, so 185 becomes −175.
        if (lon > 180) {
            lon -= 360;

        }

        return new Point2D.Double(lon, lat);
    }

    /**
     * Point2D X is read as easting and Y as northing.
     */
    public Point2D convertToLatLong(Point2D pt) {
        return convertToLatLong(pt.getY(), pt.getX());
    }

    /**
     * Series in e² up to e⁶ terms, multiplied by the semi-major axis. It yields 0 at the equator.
     */
    private double calcM(double latr) {
        double M;

        double e2 = pow(datum.getEccentricity(), 2);

        M = ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * latr -
                (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * sin(2 * latr) +
                (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * sin(4 * latr) -
                (35 * e2 * e2 * e2 / 3072) * sin(6 * latr)) * datum.getEarthRadiusA();

        return M;
    }

    /**
     * Footpoint latitude from the rectifying latitude u, with correction terms up to sin(8u).
     */
    private double calcPhi(double u, double e1) {
        double phi1;
        phi1 = u + (3 * e1 / 2 - 27 * e1 * e1 * e1 / 32) * sin(2 * u) +
                (21 * e1 * e1 / 16 - 55 * e1 * e1 * e1 * e1 / 32) * sin(4 * u) +
                (151 * e1 * e1 * e1 / 96) * sin(6 * u) +
                (1097 * e1 * e1 * e1 * e1 / 512) * sin(8 * u);

        return phi1;
    }

    public String getStringFor(Coordinate pt) {

        if(!coordinateAcceptable(pt)) {
            throw new InvalidCoordinateException("Transverse Mercator Coordinates must be expressed as NorthingEasting");
        }

        String ns = String.valueOf(pt.getNorthSouth());
        String ew = String.valueOf(pt.getEastWest());

        // The ".0" suffix is stripped only when both values end in it, so 2654321.0 and 5432100.0
        // give "2654321|5432100". If only one ends in ".0", both keep their decimals.
        if(ns.indexOf(".0") == ns.length() - 2 && ew.indexOf(".0") == ew.length() - 2) {
            return ew.substring(0, ew.length() - 2) + "|" + ns.substring(0, ns.length()-2);
        }

        return ew + "|" + ns;

    }

    public String getHumanStringFor(Coordinate pt) {

        // Turns the bar separator into a space and appends the full parameter description in
        // parentheses.
        return getStringFor(pt).replaceAll("\\|", " ") +
                " (" + getHumanName() + ")";

    }

    public String getNorthingStringFor(Coordinate pt) {
        if(!coordinateAcceptable(pt)) {
            throw new InvalidCoordinateException("Transverse Mercator Coordinates must be expressed as NorthingEasting");
        }

        // The cast truncates toward zero, so 5432100.9 becomes "5432100mN".
        int northing = (int)pt.getNorthSouth();

        return String.valueOf(northing) + "mN";
    }

    public String getEastingStringFor(Coordinate pt) {

        if(!coordinateAcceptable(pt)) {
            throw new InvalidCoordinateException("Transverse Mercator Coordinates must be expressed as NorthingEasting");
        }

        int easting = (int)pt.getEastWest();

        return String.valueOf(easting) + "mE";

    }

    /**
     * Expects "easting|northing" as written by getStringFor. Input with fewer than two parts
     * throws ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    public Coordinate parseCoordinate(String str) {

        String[] bits = str.split("\\|");

        return new NorthingEasting(Double.parseDouble(bits[1]), Double.parseDouble(bits[0]));
    }

    public boolean coordinateAcceptable(Coordinate c) {
        return (c instanceof NorthingEasting);
    }

    public Class preferredCoordinate() {
        return NorthingEasting.class;
    }

    public String getName() {

        // This text is written into XML as coord-sys and compared in isDatumFor. Matching
        // therefore needs identical parameter values in the same double string forms.
        return "Transverse Mercator projection.  Scale Factor: " + k0 +
             " Meridian: " + getMeridian() + " Latitude of Origin: " + getLatitudeOrigin() +
             " False North: " + fn + " False East: " + fe;

    }

    public int getDatabaseId() {
        return -1;
    }

    public LatLong convertToNZGD49(Coordinate pt) {
        if(!coordinateAcceptable(pt)) {
            throw new InvalidCoordinateException("Transverse Mercator Coordinates must be expressed as NorthingEasting");
        }

        // convertToLatLong returns longitude as X and latitude as Y, hence the swap into LatLong.
        Point2D ll = convertToLatLong(pt.getNorthSouth(), pt.getEastWest());
        return datum.convertToNZGD49(new LatLong(ll.getY(), ll.getX()));
    }

    public Coordinate convertFromNZGD49(LatLong ll) {
        // The cast requires the datum to return a LatLong, otherwise a ClassCastException is
        // thrown.
        LatLong datumll = (LatLong) datum.convertFromNZGD49(ll);
        Point2D pt = convertFromLatLong(datumll.getNorthSouth(), datumll.getEastWest());
        return new NorthingEasting(pt.getY(), pt.getX());
    }

    /**
     * Get the xml representation for a coordinate
     *
     * @param coord
     * @return the xml
     */
    public String asXML(Coordinate coord) {
        if (!coordinateAcceptable(coord)) {
            throw new InvalidCoordinateException(
                    "Transverse Mercator Coordinates must be expressed as NorthingEasting");
        }
        String ns = String.valueOf(coord.getNorthSouth());
        String ew = String.valueOf(coord.getEastWest());

        // Uses the same both-or-neither ".0" stripping as getStringFor, so string and XML forms
        // agree.
        if (ns.indexOf(".0") == ns.length() - 2
                && ew.indexOf(".0") == ew.length() - 2) {
            ew = ew.substring(0, ew.length() - 2);
            ns = ns.substring(0, ns.length() - 2);
        }

        return "<grid-ref><coord-sys>"
                + getName() + "</coord-sys>" + "<northing>" + ns
                + "</northing>" + "<easting>" + ew + "</easting></grid-ref>";
    }

    /**
     * Get the Coordinate represented by the given coordinate element
     *
     * @param coord coordinate element
     * @return the Coordinate
     * @see Datum#asXML(Datum.Coordinate)
     */
    public Coordinate getCoordinateFromXML(Element coord) {

        // Reads the northing and easting child tag values. Non-numeric text throws
        // NumberFormatException.
        return new NorthingEasting(
                Double.parseDouble(XMLUtils.getTagValue("northing",coord)),
                Double.parseDouble(XMLUtils.getTagValue("easting",coord))
        );
        
    }

    /**
     * The human readable name
     *
     * @return the name
     */
    public String getHumanName() {

        return getName();
    }

    /**
     * Is the passed coord element handled by this instance of Datum?
     *
     * @param coord    the coordinate element
     * @param tagName  the found tag name
     * @param datum    the datum name
     * @param coordSys the coordinate systems name
     * @return true if this instance of Datum handles the given element
     */
    public boolean isDatumFor(Element coord, String tagName, String datum, String coordSys) {

        // Accepts only grid-ref elements whose coord-sys equals this instance's full parameter
        // description and that contain no map-series descendant.
        return tagName.equals("grid-ref")
               && getName().equals(coordSys)
               && coord.getElementsByTagName("map-series").getLength() == 0;

    }

    /**
     * Is this the map sheet coordinate system for this datum
     * @return whether this is the map sheet system
     */
    public boolean isMapSheetSystem() {
        return false;
    }

}
