package nz.pelsarix.gns.util.geom;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * A line held as gradient and intersect. A vertical line has an infinite gradient, and its
 * intersect then holds its x value, not a y-axis crossing.
 */
public class Line {
    private double gradient;
    private Point2D pointOnLine;
    private double intersect = Double.NaN;
    
    /**
     * Create a line object given a point on that line and the line's gradient.
     * @param pt
     * @param gradient
     */
    public Line(Point2D pt, double gradient) {
        pointOnLine = pt;
        this.gradient = gradient;
        // Vertical line: keep the x where it crosses the x axis.
        if (Double.isInfinite(gradient)) {
            intersect = pt.getX();
        }
        else {
            intersect = pt.getY() - gradient * pt.getX();
        }
    }
    
    /**
     * Create a line object given two points on that line.
     * @param pt1
     * @param pt2
     */
    public Line(Point2D pt1, Point2D pt2) {
        pointOnLine = pt1;
        try {
            // Double division never throws; equal x values give an infinite gradient instead.
            gradient = (pt2.getY() - pt1.getY()) / (pt2.getX() - pt1.getX());
            // Throwing sends vertical lines to the catch, which stores positive infinity even when
            // the division gave negative infinity, so isParallel treats any two such lines as
            // parallel.
            if (Double.isInfinite(gradient)) throw new Exception();
            intersect = pt1.getY() - gradient * pt1.getX();
        }
        catch(Exception e) {
            gradient = Double.POSITIVE_INFINITY;
            intersect = pt1.getX();
        }      
    }
    
    /**
     * Create a line object given the line's gradient and intersect (ie where the
     * line crosses the y axis).
     * The line will not be infinitely gradient.
     * @param gradient
     * @param intersect
     */
    public Line(double gradient, double intersect) {
        this.gradient = gradient;
        this.intersect = intersect;
        
        // The reference point is where the line crosses the y axis.
        pointOnLine = new Point2D.Double(0, intersect);
    }
    
    public Line(Line2D line) {
        this(line.getP1(), line.getP2());
    }

    /**
     * Return a line that is perpendicular to this line (and that includes that
     * point provided in the parameter.
     * @param pt The point through which the perpendicular line is to be found
     * @return The constructed line, running through pt.
     */
    public Line perpendicularLine(Point2D.Double pt) {
        // A horizontal line gets a vertical perpendicular and a vertical line gets a horizontal
        // one. Otherwise the negative reciprocal is used, e.g. gradient 2 gives -0.5.
        if (gradient == 0) {
            return new Line(pt, Double.POSITIVE_INFINITY);
        }
        else if (Double.isInfinite(gradient)) {
            return new Line(pt, 0.0);
        }
        else {
            return new Line(pt, -1.0 / gradient);
        }
    }

    public boolean intersectsSegment(Line2D line) {
        Line lineFromSegment = new Line(line);
        Point2D pt = getIntersectionPoint(lineFromSegment);
        if (pt == null) return false;
        return pointInSegment(line, pt);
    }
    
    /**
     * The point lies inside the segment when its offsets from the two ends have opposite signs.
     * The x offsets are used unless pt shares P1's x, in which case the y offsets are used.
     */
    private boolean pointInSegment(Line2D line, Point2D pt) {
        double midTo1 = pt.getX() - line.getP1().getX();
        double midTo2;
        if (midTo1 != 0) {
            midTo2 = pt.getX() - line.getP2().getX();
        }
        else {
            // Use y instead of x
            midTo1 = pt.getY() - line.getP1().getY();
            midTo2 = pt.getY() - line.getP2().getY();
        }
        if (midTo1 < 0) {
            // Other point must be positive
            return midTo2 > 0;
        }
        else {
            return midTo2 < 0;
        }
    }

    /**
     * Find the intersection point of two lines.
     * @param line
     * @return The intersection point of the two lines, or null if none possible
     */
    public Point2D getIntersectionPoint(Line line) {
        double x, y;
        // Equal gradients give no single point, and this includes coincident lines.
        if (isParallel(line)) {
            // Lines will never intersect
            return null;
        }
        else if (Double.isInfinite(line.gradient)) {
            // The other line is vertical, so its intersect is its x; evaluate this line at that x.
            return getPointAt(line.intersect);
        }
        else if (Double.isInfinite(gradient)) {
            return line.getPointAt(this.intersect);
        }
        // Example: y = 2x + 1 and y = -x + 4 give x = (4 - 1) / (2 + 1) = 1 and y = 3.
        x = (line.intersect - intersect) / (this.gradient - line.gradient);
        y = this.gradient * x + intersect;
        return new Point2D.Double(x, y);
    }
    
    private Point2D getPointAt(double x) {
        // Assumes gradient is not infinite
        return new Point2D.Double(x, gradient * x + intersect);
    }

    public boolean isParallel(Line line) {
        return gradient == line.gradient;
    }

    public Point2D getLineReferencePoint() {
        return pointOnLine;
    }

}
