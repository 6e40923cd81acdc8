/*
 * Builds an integer polygon star by walking a PentangleIterator with no transform and keeping only
 * its line-to vertices.
 */
package nz.pelsarix.gns.util.geom;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.Serializable;

public class Pentangle2D extends Polygon implements Shape, Serializable {
    private static final long serialVersionUID = 20050818L;
    
    public Pentangle2D(Point2D center, double outerRadius) {
        // The inner radius defaults to 0.38 of the outer.
        this(center, outerRadius * 0.38, outerRadius);
    }

    public Pentangle2D(Point2D center, double innerRadius, double outerRadius) {
        PentangleIterator pi = new PentangleIterator(center, innerRadius, outerRadius, null);
        double[] coords = new double[2];

        while (!pi.isDone()) {
            // The move-to at index 0 and the close are skipped, but index 10 repeats the start
            // vertex as a line-to, so all ten points are added, that one last; the int cast
            // truncates each coordinate.
            if (pi.currentSegment(coords) == PathIterator.SEG_LINETO) {
                addPoint((int)coords[0], (int)coords[1]);
            }
            pi.next();
        }
    }

}
