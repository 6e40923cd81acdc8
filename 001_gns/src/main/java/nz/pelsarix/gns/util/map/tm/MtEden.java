package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * NZGD49 / Mount Eden Circuit (EPSG:27205): a transverse mercator grid on the NZGD49 datum.
 */
public class MtEden extends TransverseMercator {
    public MtEden() {
        setScaleFactor(0.9999);
        setMeridian(174.7643394);
        setLatitudeOrigin(-36.87986528);
        setFalseEast(300000);
        setFalseNorth(700000);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "Mt Eden Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 36;
    }
}
