package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * NZGD49 / Timaru Circuit (EPSG:27226): a transverse mercator grid on the NZGD49 datum.
 */
public class Timaru extends TransverseMercator {
    public Timaru() {
        setScaleFactor(1);
        setMeridian(171.0572508);
        setLatitudeOrigin(-44.40222036);
        setFalseEast(300000);
        setFalseNorth(700000);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "Timaru Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 54;
    }
}
