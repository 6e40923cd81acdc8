/*
 * Shared Hayford ellipsoid constants: both axes in metres, inverse flattening and eccentricity.
 */
package nz.pelsarix.gns.util.map;

public interface HayfordEllipsoid {
    long EARTH_RADIUS_A = 6378388L; // metres
    double EARTH_RADIUS_B = 6356911.94613; // metres
    double ONE_OVER_F = 297.0;
    double ECCENTRICITY = 0.08199189;
}
