package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * NZGD49 / Bluff Circuit (EPSG:27232): a transverse mercator grid on the NZGD49 datum.
 */
public class Bluff extends TransverseMercator {
    public Bluff() {
        setScaleFactor(1);
        setMeridian(168.342872);
        setLatitudeOrigin(-46.60000961);
        setFalseEast(300002.66);
        setFalseNorth(699999.58);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "Bluff Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 4;
    }
}
