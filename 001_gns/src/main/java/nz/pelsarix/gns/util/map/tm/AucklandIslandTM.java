package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.TransverseMercator;
import nz.pelsarix.gns.util.map.WGS84;

/**
 * NZGD2000 / Auckland Islands TM 2000 (EPSG:3788): a transverse mercator grid on the WGS84 datum.
 */
public class AucklandIslandTM extends TransverseMercator {
    public AucklandIslandTM() {
        setScaleFactor(1);
        setMeridian(166);
        setLatitudeOrigin(0);
        setFalseEast(3500000);
        setFalseNorth(10000000);
        setDatum(new WGS84());
    }

    @Override
    public String getName() {
        return "Auckland Islands TM 2000";
    }

    @Override
    public int getDatabaseId() {
        return 31;
    }
}
