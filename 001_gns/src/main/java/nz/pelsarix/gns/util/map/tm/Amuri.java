package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * NZGD49 / Amuri Circuit (EPSG:27219): a transverse mercator grid on the NZGD49 datum.
 */
public class Amuri extends TransverseMercator {
    public Amuri() {
        setScaleFactor(1);
        setMeridian(173.0101334);
        setLatitudeOrigin(-42.68911658);
        setFalseEast(300000);
        setFalseNorth(700000);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "Amuri Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 2;
    }
}
