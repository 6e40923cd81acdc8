package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * NZGD49 / Observation Point Circuit (EPSG:27230): a transverse mercator grid on the NZGD49 datum.
 */
public class ObservationPoint extends TransverseMercator {
    public ObservationPoint() {
        setScaleFactor(1);
        setMeridian(170.6285952);
        setLatitudeOrigin(-45.81619661);
        setFalseEast(300000);
        setFalseNorth(700000);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "Observation Point Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 44;
    }
}
