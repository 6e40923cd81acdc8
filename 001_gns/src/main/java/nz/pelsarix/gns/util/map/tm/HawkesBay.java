package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * NZGD49 / Hawkes Bay Circuit (EPSG:27208): a transverse mercator grid on the NZGD49 datum.
 */
public class HawkesBay extends TransverseMercator {
    public HawkesBay() {
        setScaleFactor(1);
        setMeridian(176.6736805);
        setLatitudeOrigin(-39.65092931);
        setFalseEast(300000);
        setFalseNorth(700000);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "Hawkes Bay Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 14;
    }
}
