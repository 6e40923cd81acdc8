package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * NZGD49 / Mount Nicholas Circuit (EPSG:27228): a transverse mercator grid on the NZGD49 datum.
 */
public class MtNicholas extends TransverseMercator {
    public MtNicholas() {
        setScaleFactor(1);
        setMeridian(168.3986412);
        setLatitudeOrigin(-45.13290258);
        setFalseEast(300000);
        setFalseNorth(700000);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "Mt Nicholas Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 40;
    }
}
