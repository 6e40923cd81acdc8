package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * NZGD49 / Buller Circuit (EPSG:27217): a transverse mercator grid on the NZGD49 datum.
 */
public class Buller extends TransverseMercator {
    public Buller() {
        setScaleFactor(1);
        setMeridian(171.5812601);
        setLatitudeOrigin(-41.81080286);
        setFalseEast(300000);
        setFalseNorth(700000);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "Buller Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 6;
    }
}
