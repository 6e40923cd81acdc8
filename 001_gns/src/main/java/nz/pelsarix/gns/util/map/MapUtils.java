package nz.pelsarix.gns.util.map;

import java.awt.geom.Point2D;

public class MapUtils {
	/**
	 * 180/π and π/180.
	 */
	public static final double RADIANS_TO_DEGREES = 57.2957795130823230;
	public static final double DEGREES_TO_RADIANS = 0.01745329251994329444;

	private MapUtils() {
	}
	
	/**
	 * Flat-earth estimate of the east (x) and north (y) offsets in metres from point1 to point2.
	 * It converts minutes of arc with a factor in km per minute that varies linearly with mean
	 * latitude, fitted on its magnitude. At 41 degrees, north or south, the latitude factor is
	 * 1.8376 + 41 × 0.000324 ≈ 1.8509.
	 */
	public static Point2D findDistanceFrom(Datum.LatLong point1, Datum.LatLong point2) {
		double avLatDeg = (point1.getNorthSouth() + point2.getNorthSouth()) / 2.0;
		double coslat = Math.cos(avLatDeg * MapUtils.DEGREES_TO_RADIANS);
		//Eqn for cos factor
		float mlat = 0.0003244273F;
		float blat = 1.8376F;
		float mlon = 0.000108573F;
		float blon = 1.85363F;
		double dlon = (point2.getEastWest() - point1.getEastWest()) * coslat * 60.0 * (Math.abs(avLatDeg) * mlon + blon);
		double dlat = (point2.getNorthSouth() - point1.getNorthSouth()) * 60.0 * (Math.abs(avLatDeg) * mlat + blat);
		
		//Result is in metres
		return new Point2D.Double(dlon*1000.0, dlat*1000.0);
	}
	
	/**
	 * Starts from 1852 m per minute of arc and corrects by the residual until findDistanceFrom
	 * agrees within 1 m. There is no iteration limit.
	 */
	public static Datum.LatLong findRemoteLatLong(Datum.LatLong source, Point2D distance) {
		/* Calculate coordinates as distance east north of original */
		//Approximate metres per degree lat/lon
		double lat = source.getNorthSouth();
		double lon = source.getEastWest();
		Datum.LatLong newLL = new Datum.LatLong(lat + (distance.getY() / (60.0 * 1852.0)),
									lon + (distance.getX() / (60.0 * 1852.0)));
		double error = 100.0;
		Point2D achievedDistance = null;
        while (error > 1.0) {
            achievedDistance = findDistanceFrom(source, newLL);
            error = distance.distance(achievedDistance);

            if (error > 1.0) {
                newLL.setNorthSouth(newLL.getNorthSouth() + (distance.getY() - achievedDistance.getY()) / (60.0 * 1852.0));
                newLL.setEastWest(newLL.getEastWest() + (distance.getX() - achievedDistance.getX()) / (60.0 * 1852.0));
            }
        }
        
        return newLL;
	}
	
	public static Datum.LatLong findRemoteLatLong(Datum.LatLong source, float distance, float azimuth) {
		//Calculate real distances along axes for distance/azimuth
		double azRad = azimuth * MapUtils.DEGREES_TO_RADIANS;
		// x is the east offset, so azimuth 0 points east and 90 points north.
		Point2D.Double distance2D = new Point2D.Double(distance * Math.cos(azRad),
													   distance * Math.sin(azRad));
		return findRemoteLatLong(source, distance2D);
	}
}
