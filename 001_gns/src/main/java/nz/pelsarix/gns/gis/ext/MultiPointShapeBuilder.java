/*
 * Receives a multipoint shape as a point count, then single points.
 */
package nz.pelsarix.gns.gis.ext;

import java.awt.geom.Point2D;

public interface MultiPointShapeBuilder {
	void setNumberOfPoints(int points);
	void addPoint(Point2D point);
}
