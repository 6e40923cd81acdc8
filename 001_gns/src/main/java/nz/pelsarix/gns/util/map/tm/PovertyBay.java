package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * NZGD49 / Poverty Bay Circuit (EPSG:27207): a transverse mercator grid on the NZGD49 datum.
 */
public class PovertyBay extends TransverseMercator {
    public PovertyBay() {
        setScaleFactor(1);
        setMeridian(177.8856363);
        setLatitudeOrigin(-38.62470278);
        setFalseEast(300000);
        setFalseNorth(700000);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "Poverty Bay Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 48;
    }
}
