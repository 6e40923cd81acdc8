package nz.pelsarix.gns.util.map;

/**
 * constants for the WGS84 ellipsoid
 */
public interface WGS84Ellipsoid {
    /** metres */
    final static long EARTH_RADIUS_A = 6378137;
    /** metres */
    final static double EARTH_RADIUS_B = 6356752.314;
    final static double ONE_OVER_F = 298.257223563;
    /**
     * TransverseMercator squares this value, so it must hold e itself, not e^2.
     */
    final static double ECCENTRICITY = 0.081819191310871814118488971327523;
}
