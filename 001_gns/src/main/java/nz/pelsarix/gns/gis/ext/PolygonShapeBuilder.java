/*
 * Receives a polygon as a part count, then rings with their winding.
 */
package nz.pelsarix.gns.gis.ext;

import java.awt.geom.Point2D;

public interface PolygonShapeBuilder {
	void setNumberOfParts(int parts);
	void addPart(Point2D.Double[] points, boolean clockwise);
}
