package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * NZGD49 / Gawler Circuit (EPSG:27225): a transverse mercator grid on the NZGD49 datum.
 */
public class Gawler extends TransverseMercator {
    public Gawler() {
        setScaleFactor(1);
        setMeridian(171.3607485);
        setLatitudeOrigin(-43.74871156);
        setFalseEast(300000);
        setFalseNorth(700000);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "Gawler Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 10;
    }
}
