/*
 * Converts coordinates to and from WGS84 directly, one method per direction.
 */
package nz.pelsarix.gns.util.map;

public interface DirectWGS84Converter {
    public Datum.LatLong convertToWGS84(Datum.Coordinate coord);
    public Datum.Coordinate convertFromWGS84(Datum.Coordinate coord);
}
