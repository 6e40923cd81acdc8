package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.TransverseMercator;
import nz.pelsarix.gns.util.map.WGS84;

/**
 * NZGD2000 / Campbell Island TM 2000 (EPSG:3789): a transverse mercator grid on the WGS84 datum.
 */
public class CampbellIslandTM extends TransverseMercator {
    public CampbellIslandTM() {
        setScaleFactor(1);
        setMeridian(169);
        setLatitudeOrigin(0);
        setFalseEast(3500000);
        setFalseNorth(10000000);
        setDatum(new WGS84());
    }

    @Override
    public String getName() {
        return "Campbell Island TM 2000";
    }

    @Override
    public int getDatabaseId() {
        return 32;
    }
}
