package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * NZGD49 / Grey Circuit (EPSG:27218): a transverse mercator grid on the NZGD49 datum.
 */
public class Grey extends TransverseMercator {
    public Grey() {
        setScaleFactor(1);
        setMeridian(171.5497713);
        setLatitudeOrigin(-42.33369428);
        setFalseEast(300000);
        setFalseNorth(700000);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "Grey Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 12;
    }
}
