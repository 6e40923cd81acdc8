package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.TransverseMercator;
import nz.pelsarix.gns.util.map.WGS84;

/**
 * An earlier transverse mercator coordinate system
 * using WGS84 geodetic system for convert between
 * eastings and northings and WGS84 latitude and
 * longitude.
 *
 * <pre>
 *   Attributes:Name         Value
 *              Meridian            170.2825
 *              False east          400000  (metres)
 *              False north         800000
 *              Lat of origin       -45.86138889
 *              Scale factor        0.99996
 *              Ellipsoid           WGS84
 *</pre>
 */
public class NorthTaieri2000 extends TransverseMercator {

    /**
     * Default constructor
     */
    public NorthTaieri2000() {
        // Same scale factor as NorthTaieri but on WGS84, with a slightly shifted origin and a
        // false origin 100 km larger on each axis.
        setScaleFactor(0.99996);
        setMeridian(170.2825);
        setLatitudeOrigin(-45.86138889);
        setFalseEast(400000);
        setFalseNorth(800000);
        setDatum(new WGS84());
    }

    @Override
    public String getName() {
        return "North Taieri 2000 Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 51;
    }
}
// end of NorthTaieri2000.java
