package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * An earlier transverse mercator coordinate system
 * using NZGD49 geodetic system for convert between
 * eastings and northings and NZGD49 latitude and
 * longitude.
 *
 * <pre>
 * Attributes:  Name         Value
 *              Meridian            170.2825891 NZGD49
 *              False east          300000  (metres)
 *              False north         700000
 *              Lat of origin       -45.86151336    NZGD49
 *              Scale factor        0.99996
 *              Ellipsoid           NZGD49
 *</pre>
 */
public class NorthTaieri extends TransverseMercator {

    /**
     * Default constructor
     */
    public NorthTaieri() {
        // Scale factor 0.99996 shrinks distances slightly on the central meridian. The parent
        // TransverseMercator projects with these fixed values on NZGD49.
        setScaleFactor(0.99996);
        setMeridian(170.2825891);
        setLatitudeOrigin(-45.86151336);
        setFalseEast(300000);
        setFalseNorth(700000);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "North Taieri Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 50;
    }
}
// end of NorthTaieri.java
