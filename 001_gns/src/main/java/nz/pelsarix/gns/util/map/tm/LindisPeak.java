package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * NZGD49 / Lindis Peak Circuit (EPSG:27227): a transverse mercator grid on the NZGD49 datum.
 */
public class LindisPeak extends TransverseMercator {
    public LindisPeak() {
        setScaleFactor(1);
        setMeridian(169.4677551);
        setLatitudeOrigin(-44.73526797);
        setFalseEast(300000);
        setFalseNorth(700000);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "Lindis Peak Local Circuit";
    }

    @Override
    public int getDatabaseId() {
        return 24;
    }
}
