/*
 * Receives a point shape as a single coordinate pair.
 */
package nz.pelsarix.gns.gis.ext;

import java.awt.geom.Point2D;

public interface PointShapeBuilder {
	void setPoint(Point2D point);
}
