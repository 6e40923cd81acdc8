package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * NZGD49 / Mount Pleasant Circuit (EPSG:27224): a transverse mercator grid on the NZGD49 datum.
 */
public class MtPleasant extends TransverseMercator {
    public MtPleasant() {
        setScaleFactor(1);
        setMeridian(172.7271936);
        setLatitudeOrigin(-43.59063758);
        setFalseEast(300000);
        setFalseNorth(700000);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "Mt Pleasant Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 42;
    }
}
