/*
 * Base for geographic datums whose points are LatLong values in degrees. It accepts only LatLong
 * values within ±90 latitude and ±180 longitude. It formats, parses and serialises them in several
 * text forms: a lat|lon storage string, degree-minute-second display, WKT POINT input, and a
 * lat-long XML element that getCoordinateFromXML reads back. The datum name comes from getName,
 * and subclasses supply getXMLName. Two static helpers convert between geodetic latitude,
 * longitude and height and Earth-centred x, y, z for any ellipsoid given by its semi-major axis
 * and inverse flattening.
 */
package nz.pelsarix.gns.util.map;

import nz.pelsarix.gns.core.xml.XMLUtils;

import org.w3c.dom.Element;

public abstract class LatLongDatum extends GenericDatum {

    /**
     * Stopping thresholds for the xyz2geoid loop: it repeats until the change in phi, measured in
     * radians, is below latEpsilon and the change in height is below hEpsilon metres.
     */
    protected static final double latEpsilon = 0.00000000001; // 11 decimal places of a
                                                              // degree

    protected static final double hEpsilon = 0.00001; // 5 decimal places of a
                                                      // metre = 10 microns

    public boolean coordinateAcceptable(Coordinate c) {
        // Any other Coordinate type, such as Xyz or PhiLambdaH, is rejected. A NaN fails every
        // comparison, so it is rejected too; the bounds themselves are inclusive.
        if (!(c instanceof LatLong)) {
            return false;
        }
        final double lat = c.getNorthSouth();
        final double lon = c.getEastWest();
        return (lat >= -90.0 && lat <= 90.0 && lon >= -180.0 && lon <= 180.0);
    }

    public Class preferredCoordinate() {
        return LatLong.class;
    }

    /**
     * Converts Earth-centred x, y, z in metres to latitude and longitude in degrees and
     * ellipsoidal height in metres; e holds the eccentricity squared, 2f − f². It starts from N =
     * a and h = distance from the centre minus a. It then repeatedly recomputes N = a / sqrt(1 − e
     * sin²φ), h = s / cosφ − N and φ = atan2(z/s, 1 − eN/(N+h)) until both changes fall under the
     * epsilons. Longitude needs no iteration.
     */
    public static PhiLambdaH xyz2geoid(double a, double one_over_f,
            double x, double y,
            double z) {
        double e, N;
        double f = 1.0 / one_over_f;
        e = 2.0 * f - f * f;
        N = a;
        double x2 = x * x;
        double y2 = y * y;
        double z2 = z * z;
        double s = Math.sqrt(x2 + y2);
        double lambda = Math.atan2(y, x);
        double zps = z / s;
        double h = Math.sqrt(x2 + y2 + z2) - N;
        double phi = Math.atan2(zps, (1 - e * N / (N + h)));
        double hStep = 1.0;
        double phiStep = 1.0;
        while (phiStep > latEpsilon || hStep > hEpsilon) {
            double sinphi = Math.sin(phi);
            N = a / Math.sqrt(1 - e * (sinphi * sinphi));
            double oldh = h;
            double oldphi = phi;
            h = s / Math.cos(phi) - N;
            phi = Math.atan2(zps, (1 - e * N / (N + h)));
            phiStep = Math.abs(oldphi - phi);
            hStep = Math.abs(oldh - h);
        }
        return new PhiLambdaH(phi * MapUtils.RADIANS_TO_DEGREES,
                lambda * MapUtils.RADIANS_TO_DEGREES, h);
    }

    /**
     * Inverse of xyz2geoid. b2 is b² = a²(1 − e), so N = a² / sqrt(a²cos²φ + b²sin²φ) equals a /
     * sqrt(1 − e sin²φ), and z scales N by b²/a². At lat 0, lon 0, h 0 this gives x = a, y = 0, z
     * = 0.
     */
    public static Xyz geoid2xyz(double a, double one_over_f, double lat,
            double lon, double h) {
        double e, b2, cosp, sinp, N, cosl, sinl;
        double f = 1.0 / one_over_f;
        e = 2.0 * f - f * f;
        b2 = a * a - a * a * e;
        cosp = Math.cos(MapUtils.DEGREES_TO_RADIANS * lat);
        sinp = Math.sin(MapUtils.DEGREES_TO_RADIANS * lat);
        cosl = Math.cos(MapUtils.DEGREES_TO_RADIANS * lon);
        sinl = Math.sin(MapUtils.DEGREES_TO_RADIANS * lon);
        N = a * a / Math.sqrt(a * a * cosp * cosp + b2 * sinp * sinp);
        return new Xyz(((N + h) * cosp * cosl), ((N + h) * cosp * sinl),
                (((N * b2 / (a * a) + h)) * sinp));
    }

    /**
     * Earth-centred point from geoid2xyz. Through the Coordinate methods it reports y as
     * north-south and x as east-west; z is reachable only through the public field.
     */
    public static class Xyz implements Coordinate {
        public double x, y, z;

        public Xyz(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public double getNorthSouth() {
            return y;
        }

        public String getNorthSouthString() {
            return String.valueOf(getNorthSouth());
        }

        public double getEastWest() {
            return x;
        }

        public String getEastWestString() {
            return String.valueOf(getEastWest());
        }
    }

    /**
     * Result of xyz2geoid: phi and lambda in degrees, h in metres.
     */
    public static class PhiLambdaH implements Coordinate {
        public double phi, lambda, h;

        public PhiLambdaH(double phi, double lambda, double h) {
            this.phi = phi;
            this.lambda = lambda;
            this.h = h;
        }

        public double getNorthSouth() {
            return phi;
        }

        public String getNorthSouthString() {
            return String.valueOf(getNorthSouth());
        }

        public double getEastWest() {
            return lambda;
        }

        public String getEastWestString() {
            return String.valueOf(getEastWest());
        }
    }

    public String getStringFor(Coordinate pt) {
        if (!coordinateAcceptable(pt)) {
            throw new InvalidCoordinateException(
                    getHumanName()
                            + " Coordinates must be expressed in latitude and longitude");
        }
        // Stored form is "lat|lon", which parseCoordinate reads back. Each part is cut, not
        // rounded, to 15 characters, so -41.286460000012345 becomes -41.28646000001. A value in
        // exponent form, such as 1.2345678901234567E-4, is kept whole, since cutting would drop
        // its exponent.
        String ns = String.valueOf(pt.getNorthSouth());
        String ew = String.valueOf(pt.getEastWest());
        return (ns.length() > 15 && ns.indexOf('E') < 0 ? ns.substring(0, 15) : ns) + "|"
                + (ew.length() > 15 && ew.indexOf('E') < 0 ? ew.substring(0, 15) : ew);
    }

    /**
     * Display form: latitude and longitude in degrees, minutes and seconds, followed by the human
     * datum name in brackets.
     */
    public String getHumanStringFor(Coordinate pt) {
        if (!coordinateAcceptable(pt)) {
            throw new InvalidCoordinateException(
                    getHumanName()
                            + " Coordinates must be expressed in latitude and longitude");
        }
        LatLong ll = (LatLong) pt;
        return ll.getLatAsDegMinSec(3) + " " +
                ll.getLongAsDegMinSec(3) + " (" +
                getHumanName() + ")";
    }

    public String getNorthingStringFor(Coordinate pt) {
        if (!coordinateAcceptable(pt)) {
            throw new InvalidCoordinateException(
                    getHumanName()
                            + " Coordinates must be expressed in latitude and longitude");
        }
        LatLong ll = (LatLong) pt;
        return ll.getLatAsDegMinSec(3);
    }

    public String getEastingStringFor(Coordinate pt) {
        if (!coordinateAcceptable(pt)) {
            throw new InvalidCoordinateException(
                    getHumanName()
                            + " Coordinates must be expressed in latitude and longitude");
        }
        LatLong ll = (LatLong) pt;
        return ll.getLongAsDegMinSec(3);
    }

    /**
     * Reads the lat|lon form written by getStringFor. Any failure, including a null string, a
     * missing bar (indexOf −1 makes substring throw) or a non-number, ends in an
     * InvalidCoordinateException with no message. No range check is made.
     */
    public Coordinate parseCoordinate(String str) {
        try {
            int index = str.indexOf("|");
            double lat = Double.parseDouble(str.substring(0, index));
            double lon = Double.parseDouble(str.substring(index + 1));
            return new LatLong(lat, lon);
        } catch (Exception e) {
        }
        throw new InvalidCoordinateException();
    }

    /**
     * WKT lists x before y, so the first number is longitude and the second latitude: POINT
     * (174.78 -41.29) gives lat −41.29, lon 174.78. Only the POINT prefix is checked.
     */
    public Coordinate parseWKT(String wkt) {
        if (!wkt.startsWith("POINT")) {
            throw new InvalidCoordinateException("WKT is not a point");
        }
        wkt = wkt.substring(wkt.indexOf("(") + 1, wkt.indexOf(")")).trim();
        int index = wkt.indexOf(" ");
        return new LatLong(Double
                .parseDouble(wkt.substring(index + 1)), Double
                .parseDouble(wkt.substring(0, index)));
    }

    public abstract String getXMLName();

    /**
     * Writes the element that getCoordinateFromXML reads and that getDatumFor matches by its
     * lat-long tag and datum text. Unlike getStringFor, it makes no range check and writes the
     * full double text.
     */
    public String asXML(Coordinate coord) {
        if (!(coord instanceof LatLong)) {
            throw new IllegalArgumentException("Coordinate must be a LatLong");
        }
        return "<lat-long><datum>" + getXMLName() + "</datum><latitude>"
                + coord.getNorthSouth() + "</latitude><longitude>"
                + coord.getEastWest() + "</longitude></lat-long>";
    }

    public Coordinate getCoordinateFromXML(Element coord) {
        return new LatLong(Double.parseDouble(XMLUtils.getTagValue("latitude",
                coord)), Double.parseDouble(XMLUtils.getTagValue("longitude",
                        coord)));
    }

    /**
     * Used as the prefix of each InvalidCoordinateException message thrown by the formatting
     * methods here.
     */
    public String getHumanName() {
        return "Geographic " + getName();
    }

    public boolean isMapSheetSystem() {
        return false;
    }
}
