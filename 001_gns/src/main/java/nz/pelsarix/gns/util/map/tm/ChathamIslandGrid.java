package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.ChathamIslandDatum;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * CI1971 / Chatham Islands Map Grid (EPSG:5518): a transverse mercator grid on the ChathamIslandDatum datum.
 */
public class ChathamIslandGrid extends TransverseMercator {
    public ChathamIslandGrid() {
        setScaleFactor(1);
        setMeridian(-176.5);
        setLatitudeOrigin(-44);
        setFalseEast(350000);
        setFalseNorth(650000);
        setDatum(new ChathamIslandDatum());
    }

    @Override
    public String getName() {
        return "Chatham Islands Map Grid";
    }

    @Override
    public int getDatabaseId() {
        return 39;
    }
}
