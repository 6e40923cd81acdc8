package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.TransverseMercator;
import nz.pelsarix.gns.util.map.WGS84;

/**
 * Map coordinate system for New Caledonia that uses WGS84 geodetic system
 * for convert between eastings and northings and WGS84 latitude and
 * longitude.
 *
 * <pre>
 * Attributes:   Name   Value           Entity
 * Meridian     165      Number  DEGREE
 * Latitude of original centre 0  Number  DEGREE
 * False east   500000                     M
 * False north  10000000                   M
 * Scale Factor 0.9996                     None
 * Ellipsoid                        WGS84
 * </pre>
 */
public class NewCaledoniaTM extends TransverseMercator {
    /**
     * Default constructor
     */
    public NewCaledoniaTM() {
        // These match the UTM zone 58 south parameters: scale 0.9996, central meridian 165, origin
        // at the equator. The 10,000,000 m false northing keeps southern-hemisphere northings
        // positive.
        setScaleFactor(0.9996);
        setMeridian(165);
        setLatitudeOrigin(0);
        setFalseEast(500000);
        setFalseNorth(10000000);
        setDatum(new WGS84());
    }

    @Override
    public String getName() {
        return "New Caledonia Transverse Mercator";
    }

    @Override
    public int getDatabaseId() {
        return 74;
    }
}
// end of NewCaledoniaTM.java
