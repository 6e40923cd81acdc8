/*
 * Receives a line shape as a part count, then point arrays.
 */
package nz.pelsarix.gns.gis.ext;

import java.awt.geom.Point2D;

public interface LineShapeBuilder {
	void setNumberOfParts(int parts);
	void addLine(Point2D[] points);
}
