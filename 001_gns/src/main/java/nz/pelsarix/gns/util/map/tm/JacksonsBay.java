package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * NZGD49 / Jacksons Bay Circuit (EPSG:27223): a transverse mercator grid on the NZGD49 datum.
 */
public class JacksonsBay extends TransverseMercator {
    public JacksonsBay() {
        setScaleFactor(1);
        setMeridian(168.606267);
        setLatitudeOrigin(-43.97780289);
        setFalseEast(300000);
        setFalseNorth(700000);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "Jacksons Bay Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 20;
    }
}
