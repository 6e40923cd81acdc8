package nz.pelsarix.gns.util.map;

/**
 * LatLong that also carries a height in metres. The height is not checked.
 */
public class LatLongWithHeight extends Datum.LatLong {
    double height;

    /**
     * Create a lat loong with height
     * @param lat The Latitude in degrees (+ve is North)
     * @param lon The Longitude in degrees (+ve is East)
     * @param height The height in metres
     */
    public LatLongWithHeight(double lat, double lon, double height) {
        super(lat, lon);
        this.height = height;
    }

    public double getHeight() {
        return height;
    }
}
