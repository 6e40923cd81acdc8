package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * An earlier transverse mercator coordinate system using NZGD49 geodetic
 * system for convert between eastings and northings and latitude and longitude.
 *
 * <pre>
 * Attributes:  Name         Value               Entity
 * Meridian     173.2993168             Number  DEGREE
 * Latitude of original centre -41.27454472   Number  DEGREE
 * False east   300000                     Number  M
 * False north  700000                     Number  M
 * Scale Factor 1
 * Datum                                       NZGD49
 * </pre>
 */
public class Nelson extends TransverseMercator {
    /**
     * Default constructor
     */
    public Nelson() {
        // TransverseMercator does all projection work with these fixed parameters. Scale factor 1
        // means no scaling on the central meridian.
        setScaleFactor(1);
        setMeridian(173.2993168);
        setLatitudeOrigin(-41.27454472);
        setFalseEast(300000);
        setFalseNorth(700000);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "Nelson Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 34;
    }
}
// end of Nelson.java
