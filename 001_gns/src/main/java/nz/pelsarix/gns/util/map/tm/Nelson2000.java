package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.TransverseMercator;
import nz.pelsarix.gns.util.map.WGS84;

/**
 * An earlier transverse mercator coordinate system using WGS84 geodetic
 * system for convert between eastings and northings and latitude and longitude.
 *
 * <pre>
 * Attributes:  Name         Value                   Entity
 * Meridian             173.2991667             Number  DEGREE
 * Latitude of original centre -41.27444444     Number  DEGREE
 * False east   400000                          Number  M
 * False north  800000                          Number METRES
 * Scale Factor 1                                       None
 * Ellipsoid                                            WGS84
 * </pre>
 */
public class Nelson2000 extends TransverseMercator {
    /**
     * Default constructor
     */
    public Nelson2000() {
        // Compared with Nelson, this uses WGS84, a slightly shifted origin, and a false origin 100
        // km larger on each axis (400000 / 800000 against 300000 / 700000).
        setScaleFactor(1);
        setMeridian(173.2991667);
        setLatitudeOrigin(-41.27444444);
        setFalseEast(400000);
        setFalseNorth(800000);
        setDatum(new WGS84());
    }

    @Override
    public String getName() {
        return "Nelson 2000 Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 35;
    }
}
// end of Nelson2000.java
