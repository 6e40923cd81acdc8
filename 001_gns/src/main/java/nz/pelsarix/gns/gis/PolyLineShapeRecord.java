package nz.pelsarix.gns.gis;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import nz.pelsarix.gns.gis.ext.LineShapeBuilder;
import nz.pelsarix.gns.gis.ext.MultiPointShapeBuilder;
import nz.pelsarix.gns.gis.ext.PointShapeBuilder;
import nz.pelsarix.gns.gis.ext.PolygonShapeBuilder;
import nz.pelsarix.gns.gis.ext.ShapeBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An ESRI shapefile polyline shape
 */
public class PolyLineShapeRecord extends AbstractShapeRecord implements ShapeRecord {
    
    private static final long serialVersionUID = 20080108L;

	/**
     * A multi-part line, made up of multiple points
     */
    public static class Line implements Cloneable {
        private Line2D[] lines;
        Rectangle2D boundBox;

        /**
         * Create a line shape, from a list of points.
         * 
         * @param points
         *            The points to join together
         */
        public Line(Point2D[] points) {
            // Needs at least one point. A single point gives an empty segment array with a
            // zero-size box. Segment i joins point i to point i + 1.
            this.lines = new Line2D[points.length - 1];
            double minX = points[0].getX();
            double minY = points[0].getY();
            double maxX = minX;
            double maxY = minY;
            for (int i = 1; i < points.length; i++) {
                double x = points[i].getX();
                minX = Math.min(x, minX);
                maxX = Math.max(x, maxX);
                double y = points[i].getY();
                minY = Math.min(y, minY);
                maxY = Math.max(y, maxY);
                this.lines[i - 1] = new Line2D.Double(points[i - 1], points[i]);
            }
            boundBox = new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
        }

        private Line(Rectangle2D boundBox, Line2D[] lines) {
            super();
            this.boundBox = boundBox;
            this.lines = lines;
        }

        /**
         * Create a line shape, from line segments.
         * 
         * @param lines
         *            The segments to join together
         */
        public Line(Line2D[] lines) {
            // The box covers the first start point and every end point. It matches the segments
            // only when each segment starts where the previous one ended.
            double minX = lines[0].getX1();
            double minY = lines[0].getY1();
            double maxX = minX;
            double maxY = minY;
            for (Line2D line : lines) {
                minX = Math.min(minX, line.getX2());
                maxX = Math.max(maxX, line.getX2());
                minY = Math.min(minY, line.getY2());
                maxY = Math.max(maxY, line.getY2());
            }
            this.lines = lines;
            boundBox = new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);

        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(lines);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("Line [").append(lines[0].getX1()).append(",").append(lines[0].getY1());
            for (Line2D line : lines) {
                builder.append("; ").append(line.getX2()).append(",").append(line.getY2());
            }
            return builder.append("]").toString();
        }

        /**
         * Get the bounding box
         * 
         * @return The rect
         */
        public Rectangle2D getBoundingBox() {
            return boundBox;
        }

        /**
         * Check if the line intersects the given rectangle
         * 
         * @param rect
         *            The rectangle to check
         * @return True if we intersect this area
         */
        public boolean intersects(Rectangle2D rect) {
            // This is a cheap bounding-box rejection before the per-segment tests. A box with zero
            // width or height never passes this strict test.
            if (!PolyLineShapeRecord.intersects(rect, boundBox)) {
                return false;
            }

            for (int i = 0; i < lines.length; i++) {
                if (rect.intersectsLine(lines[i])) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Distance to a point in this line
         * 
         * @param pt
         *            The point to check
         * @param line
         *            The buffer to update with the line to which the point is
         *            closest
         * @return The distance to the point from the line
         */
        public double distanceTo(Point2D pt, Line2D line) {
            // With no segments the result is Double.MAX_VALUE and the buffer is left unchanged.
            double minDistance = Double.MAX_VALUE;

            for (int i = 0; i < lines.length; i++) {
                double distance = lines[i].ptSegDist(pt);
                if (distance < minDistance) {
                    minDistance = distance;
                    // The buffer is overwritten only when a strictly closer segment is found, so
                    // on ties the earliest segment wins.
                    line.setLine(lines[i]);
                }
            }

            return minDistance;
        }

        /**
         * Tell whether or not the specified <code>Point2D</code> is inside
         * this line.
         * 
         * @param pt
         *            the specified <code>Point2D</code>
         * @return <code>true</code> if the line contains the specified
         *         <code>Point2D</code>; <code>false</code> otherwise.
         */
        public boolean contains(Point2D pt) {
            for (Line2D line : lines) {
                if (line.ptSegDist(pt) == 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Draw the line.
         * 
         * @param g
         *            The graphics object to draw on.
         */
        public void draw(Graphics2D g) {
            for (Line2D line : lines) {
                g.draw(line);
            }
        }

        /**
         * Get the number of points in this line
         * 
         * @return The number of points in this line
         */
        public int getPointCount() {
            // N contiguous segments have N + 1 points.
            return lines.length + 1;
        }

        /**
         * Get the points making up this line
         * 
         * @return The points making up this line
         */
        public Point2D[] getPoints() {
            // Rebuilds the points from the first start point and each end point, so segments are
            // assumed to be contiguous.
            Point2D[] points = new Point2D[lines.length + 1];

            points[0] = lines[0].getP1();

            for (int i = 0; i < lines.length; i++) {
                points[i + 1] = lines[i].getP2();
            }

            return points;
        }

        /**
         * @see java.lang.Object#clone()
         */
        @Override
        public Line clone() {
            // The copy shares this line's segment array and bounding box, so a change to either is
            // seen through both.
            return new Line(boundBox, lines);
        }

        /**
         * Intersect this set of lines with the given area (i.e. remove anything
         * not in the area)
         * 
         * @param area
         *            The area to clip to
         * @return The resulting set of lines
         */
        public List<Line2D> intersect(final PolygonShapeRecord area) {

            final List<Line2D> results = new ArrayList<Line2D>();

            for (Line2D line : lines) {

                List<Point2D> intersectPts = new ArrayList<Point2D>();

                for (PolygonShapeRecord.Part part : area.getParts()) {
                    Point2D.Double[] pts = part.getPoints();
                    // Starting from the last point makes the first edge the one that closes the
                    // ring back to pts[0].
                    Point2D lastPt = pts[pts.length - 1];
                    for (Point2D.Double pt : pts) {
                        Line2D.Double partLine = new Line2D.Double(lastPt, pt);
                        if (partLine.intersectsLine(line)) {
                            double partGradient = gradient(partLine);

                            double lineGradient = gradient(line);

                            // Equal gradients with a crossing mean overlapping collinear pieces.
                            // Both ends of the overlap are added: the larger of the two lower ends
                            // and the smaller of the two upper ends.
                            if (partGradient == lineGradient) {
                                if (line.getX1() != line.getX2()) {

                                    // parallel overlap, compared along the X axis

                                    Point2D partBottom = partLine.getX1() < partLine.getX2() ? partLine.getP1() : partLine.getP2();
                                    Point2D partTop = partLine.getX1() < partLine.getX2() ? partLine.getP2() : partLine.getP1();
                                    Point2D lineBottom = line.getX1() < line.getX2() ? line.getP1() : line.getP2();
                                    Point2D lineTop = line.getX1() < line.getX2() ? line.getP2() : line.getP1();

                                    intersectPts.add(partBottom.getX() > lineBottom.getX() ? partBottom : lineBottom);
                                    intersectPts.add(partTop.getX() > lineTop.getX() ? lineTop : partTop);

                                } else {
                                    // parallel overlap, compared along the Y axis
                                    Point2D partBottom = partLine.getY1() < partLine.getY2() ? partLine.getP1() : partLine.getP2();
                                    Point2D partTop = partLine.getY1() < partLine.getY2() ? partLine.getP2() : partLine.getP1();
                                    Point2D lineBottom = line.getY1() < line.getY2() ? line.getP1() : line.getP2();
                                    Point2D lineTop = line.getY1() < line.getY2() ? line.getP2() : line.getP1();

                                    intersectPts.add(partBottom.getY() > lineBottom.getY() ? partBottom : lineBottom);
                                    intersectPts.add(partTop.getY() > lineTop.getY() ? lineTop : partTop);
                                }
                            } else {
                                // The geometry Line handles horizontal and vertical segments
                                // (infinite gradients) as well as sloping ones. It gives null only
                                // for two vertical segments of opposite direction.
                                Point2D crossing = new nz.pelsarix.gns.util.geom.Line(line)
                                        .getIntersectionPoint(new nz.pelsarix.gns.util.geom.Line(partLine));
                                if (crossing != null) {
                                    intersectPts.add(crossing);
                                }
                            }
                        }

                        lastPt = pt;
                    }
                }

                // Add in points from the source line so we get a break in the
                // right places
                intersectPts.add(line.getP1());
                intersectPts.add(line.getP2());

                // Sort with X axis first

                Collections.sort(intersectPts, new Comparator<Point2D>() {
                    public int compare(Point2D o1, Point2D o2) {
                        if (o1.getX() > o2.getX()) {
                            return 1;
                        } else if (o1.getX() < o2.getX()) {
                            return -1;
                        } else {
                            if (o1.getY() > o2.getY()) {
                                return 1;
                            } else if (o1.getY() < o2.getY()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }

                    }
                });

                Iterator<Point2D> it = intersectPts.iterator();
                if (it.hasNext()) {
                    Point2D lastPt = it.next();
                    while (it.hasNext()) {
                        Point2D pt = it.next();

                        Line2D.Double thisLine = new Line2D.Double(lastPt, pt);
                        Point2D.Double midPt = new Point2D.Double((thisLine.getX1() + thisLine.getX2()) / 2,
                                (thisLine.getY1() + thisLine.getY2()) / 2);
                        // A piece lies wholly inside or wholly outside the area between two
                        // crossings, so its midpoint decides which.
                        if (area.contains(midPt)) {
                            results.add(thisLine);
                        }

                        lastPt = pt;
                    }
                }
            }

            return results;
        }

        /**
         * Find all points of intersection between the <code>Area</code> and the
         * lines, and split the lines at the intersection points.
         * 
         * @param area
         *            The <code>Area</code> to test intersection against
         * @return The lines resulting from the split that lie inside the area.
         */
        public List<Line> intersect(Area area) {

            // Build the edges for the polygon, so that open paths will
            // just get edges for the constructed polygon
            PathIterator path = area.getPathIterator(new AffineTransform());
            // An empty area contains nothing, so nothing is kept.
            if (path.isDone()) {
                return new ArrayList<Line>();
            }
            ArrayList<Line2D> areaEdges = new ArrayList<Line2D>();
            double[] points = new double[6];
            Point2D.Double lastPoint = null, firstPoint = null, thisPoint = null;
            while (!path.isDone()) {
                switch (path.currentSegment(points)) {
                    case PathIterator.SEG_MOVETO:
                        lastPoint = new Point2D.Double(points[0], points[1]);
                        firstPoint = new Point2D.Double(points[0], points[1]);
                        thisPoint = null;
                        break;
                    case PathIterator.SEG_LINETO:
                        thisPoint = new Point2D.Double(points[0], points[1]);
                        areaEdges.add(new Line2D.Double(lastPoint.x, lastPoint.y, thisPoint.x, thisPoint.y));
                        lastPoint = thisPoint;
                        break;
                    case PathIterator.SEG_CUBICTO:
                    case PathIterator.SEG_QUADTO:
                        throw new IllegalArgumentException("Area not polygonal");
                    case PathIterator.SEG_CLOSE:
                        areaEdges.add(new Line2D.Double(lastPoint.x, lastPoint.y, firstPoint.x, firstPoint.y));
                        break;
                }
                path.next();
            }

            // Split lines based on their intersections with the constructed
            // polygon.
            List<Line2D> splitLines = new ArrayList<Line2D>();
            for (Line2D line : lines) {
                splitLines.add(new Line2D.Double(line.getP1(), line.getP2()));
            }

            List<Line2D> newLines = new ArrayList<Line2D>(splitLines.size());
            for (Line2D line : splitLines) {
                ArrayList<Point2D.Double> intersectPoints = new ArrayList<Point2D.Double>();
                for (Line2D edgeX : areaEdges) {

                    if (!line.intersectsLine(edgeX)) {
                        continue;
                    }

                    // Vertical segments give an infinite gradient, and zero-length segments give
                    // NaN. NaN never equals itself, so two NaN gradients are tested for explicitly
                    // and treated as parallel.
                    double line1Grad = getGradient(line);
                    double line2Grad = getGradient(edgeX);
                    if (!((line1Grad == line2Grad) || (Double.isNaN(line1Grad) && Double.isNaN(line2Grad)))) {

                        // Treat infinite slope as a line with the same X axis
                        // component as the finite line

                        double c1 = line.getY1() - (line1Grad * line.getX1());
                        double c2 = edgeX.getY1() - (line2Grad * edgeX.getX1());

                        Point2D.Double intersectionPoint = null;
                        // A vertical segment has no usable gradient, so its X is substituted into
                        // the other segment's equation instead.
                        if (line.getX2() == line.getX1()) {
                            double x = line.getX2();
                            intersectionPoint = new Point2D.Double(x, (line2Grad * x) + c2);
                        } else if (edgeX.getX2() == edgeX.getX1()) {
                            double x = edgeX.getX2();
                            intersectionPoint = new Point2D.Double(x, (line1Grad * x) + c1);
                        } else {

                            // Both segments have finite gradients here. For example, y = 2x + 1
                            // and y = -x + 4 meet at x = (4 - 1) / (2 - (-1)) = 1.
                            double x = (c2 - c1) / (line1Grad - line2Grad);
                            intersectionPoint = new Point2D.Double(x, (line2Grad * x) + c2);
                        }

                        intersectPoints.add(intersectionPoint);
                    } else {
                        // Parallel overlap: the span of all four endpoints picks the axis with the
                        // larger extent. Comparing along that axis keeps near-vertical overlaps
                        // from collapsing onto one X value.
                        double minX = Math.min(Math.min(line.getX1(), line.getX2()), Math.min(edgeX.getX1(), edgeX.getX2()));
                        double maxX = Math.max(Math.max(line.getX1(), line.getX2()), Math.max(edgeX.getX1(), edgeX.getX2()));
                        double minY = Math.min(Math.min(line.getY1(), line.getY2()), Math.min(edgeX.getY1(), edgeX.getY2()));
                        double maxY = Math.max(Math.max(line.getY1(), line.getY2()), Math.max(edgeX.getY1(), edgeX.getY2()));

                        if ((maxX - minX) > (maxY - minY)) {
                            // If the line is mostly horizontal, go by X axis

                            if ((line.getX1() == minX) || (line.getX1() == maxX)) {
                                intersectPoints.add(new Point2D.Double(edgeX.getX1(), edgeX.getY1()));
                            }
                            if ((line.getX2() == minX) || (line.getX2() == maxX)) {
                                intersectPoints.add(new Point2D.Double(edgeX.getX2(), edgeX.getY2()));
                            }

                        } else {
                            if ((line.getY1() == minY) || (line.getY1() == maxY)) {
                                intersectPoints.add(new Point2D.Double(edgeX.getX1(), edgeX.getY1()));
                            }

                            if ((line.getY2() == minY) || (line.getY2() == maxY)) {
                                intersectPoints.add(new Point2D.Double(edgeX.getX2(), edgeX.getY2()));
                            }
                        }
                    }
                }

                // Now sort the points in order of the assumed direction of the
                // line
                Comparator<Point2D.Double> comparator = null;

                if (line.getX1() < line.getX2()) {
                    // left to right
                    comparator = new Comparator<Point2D.Double>() {
                        public int compare(Point2D.Double o1, Point2D.Double o2) {
                            double diff = o1.x - o2.x;
                            if (diff < 0) {
                                return -1;
                            } else if (diff == 0) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    };
                } else if (line.getX1() > line.getX2()) {
                    // right to left
                    comparator = new Comparator<Point2D.Double>() {
                        public int compare(Point2D.Double o1, Point2D.Double o2) {
                            double diff = o1.x - o2.x;
                            if (diff < 0) {
                                return 1;
                            } else if (diff == 0) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    };
                } else if (line.getY1() < line.getY2()) {
                    // bottom to top
                    comparator = new Comparator<Point2D.Double>() {
                        public int compare(Point2D.Double o1, Point2D.Double o2) {
                            double diff = o1.y - o2.y;
                            if (diff < 0) {
                                return -1;
                            } else if (diff == 0) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    };
                } else {
                    // top to bottom
                    comparator = new Comparator<Point2D.Double>() {
                        public int compare(Point2D.Double o1, Point2D.Double o2) {
                            double diff = o1.y - o2.y;
                            if (diff < 0) {
                                return 1;
                            } else if (diff == 0) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    };
                }

                Collections.sort(intersectPoints, comparator);

                Point2D startPoint = line.getP1();
                for (Point2D.Double endPoint : intersectPoints) {
                    // A crossing at the current start, or a repeated crossing, would make a
                    // zero-length piece, so it is skipped.
                    if (endPoint.equals(startPoint)) {
                        continue;
                    }
                    newLines.add(new Line2D.Double(startPoint, endPoint));
                    startPoint = endPoint;
                }
                // The last piece always runs to the segment's own end point.
                newLines.add(new Line2D.Double(startPoint, line.getP2()));
            }

            // Remove any lines whose midpoint doesn't fall in the constructed
            // polygon - we assume they're outside.
            // Also remove zero length lines
            Point2D.Double midPoint = new Point2D.Double();
            Iterator<Line2D> it = newLines.iterator();
            while (it.hasNext()) {
                Line2D line = it.next();

                midPoint.setLocation((line.getX1() + line.getX2()) * 0.5d, (line.getY1() + line.getY2()) * 0.5d);
                // A piece is kept only if its midpoint is inside the area and it has a non-zero
                // length.
                if (!area.contains(midPoint) || (getLength(line) == 0)) {
                    it.remove();
                }
            }

            // Merge the lines into lines as much as possible (i.e. remove
            // duplicate points)
            List<Line> result = new ArrayList<Line>();

            // Consecutive kept pieces that share an end point are joined into one Line, and a gap
            // starts a new Line. For example, A→B, B→C, D→E give two Lines: [A, B, C] and [D, E].
            List<Line2D> resultLines = new ArrayList<Line2D>();
            Point2D lastPt = null;
            for (Line2D line : newLines) {
                if (lastPt == null) {
                    resultLines.add(line);
                } else {
                    if (line.getP1().equals(lastPt)) {
                        resultLines.add(line);
                    } else {
                        result.add(new Line(resultLines.toArray(new Line2D[resultLines.size()])));
                        resultLines.clear();
                        resultLines.add(line);
                    }
                }
                lastPt = line.getP2();
            }

            if (resultLines.size() > 0) {
                result.add(new Line(resultLines.toArray(new Line2D[resultLines.size()])));
            }

            return result;
        }

        /**
         * Get the length of the given line.
         * 
         * @param line
         *            the <code>Line2D</code> to get the length of
         * @return the length of the given line.
         */
        public static double getLength(Line2D line) {
            // Euclidean length. For example, (0,0)→(3,4) gives 5.
            double dx = line.getX2() - line.getX1();
            double dy = line.getY2() - line.getY1();
            return Math.sqrt((dx * dx) + (dy * dy));
        }

        /**
         * Get the gradient of a line segment; vertical segments give an
         * infinite (or NaN) slope.
         * 
         * @param line
         *            the <code>Line2D</code> to get the gradient of
         * @return the gradient of a line
         */
        private double getGradient(Line2D line) {
            return (line.getY2() - line.getY1()) / (line.getX2() - line.getX1());
        }

        /**
         * Get the lines.
         * 
         * @return The line segments making up this line
         */
        public Line2D[] getLines() {
            return lines;
        }

        /**
         * Get the length of the line
         * 
         * @return The length of the line
         */
        public double length() {
            double length = 0;
            for (Line2D line : lines) {
                length += getLength(line);
            }

            return length;
        }
    }

    /** The lines making up this shape */
    public Line[] lines;

    /**
     * create a <CODE>PolyLineShapeRecord</CODE>.
     *
     * @param boundBox the bounds of the line
     * @param index the index of this shape in the shape file
     * @param reader the reader for the shape file
     */
    public PolyLineShapeRecord(Rectangle2D.Double boundBox, int index, IShapeFileReader reader) {
        super(reader, index, boundBox);
    }

    /**
     * Create a polyline record
     *
     * @param lines the lines making up this record
     * @param index The index for this record
     */
    public PolyLineShapeRecord(Line[] lines, int index) {
        // There is no reader, so a record built this way cannot reload after clearShape. The
        // attribute and data vectors start empty.
        super(null, index, null);
        
        this.attributes = new Vector<>();
        this.data = new Vector<>();
        
        this.lines = lines;

        // The seeds are the extreme doubles, so any real coordinate replaces them. An empty array
        // leaves the width and height negative.
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;

        for (Line line : lines) {
            Rectangle2D bb = line.getBoundingBox();
            minX = Math.min(minX, bb.getMinX());
            minY = Math.min(minY, bb.getMinY());
            maxX = Math.max(maxX, bb.getMaxX());
            maxY = Math.max(maxY, bb.getMaxY());
        }

        boundBox = new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Find the Y axis intercept of the line.
     *
     * @param line the line to get the intercept of
     * @return the Y axis intercept
     */
    public static double axisIntersect(Line2D line) {
        return axisIntersect(line, gradient(line));
    }

    /**
     * Find the Y axis intercept of the line, using the given gradient.
     *
     * @param line the line to get the intercept of
     * @param gradient the gradient to use
     * @return the Y axis intercept
     */
    public static double axisIntersect(Line2D line, double gradient) {
        // Gives c in y = m * x + c. A vertical line's infinite gradient makes this meaningless.
        return line.getY1() - (gradient * line.getX1());
    }

    /**
     * Get the gradient of a line segment; vertical segments give an infinite
     * (or NaN) slope.
     *
     * @param line the line to get the gradient of
     * @return the gradient
     */
    public static double gradient(Line2D line) {
        // The gradient is rise over run. A vertical segment gives ±Infinity, and a zero-length one
        // gives NaN.
        return (line.getY2() - line.getY1()) / (line.getX2() - line.getX1());
    }

    @Override
	public Element getGeometry(Document doc) 
	{
		return null;
	}
    

    /**
     * Returns true if this <code>PolyLineShapeRecord</code> intersects
     * the given <code>Rectangle2D</code>.
     *
     * @param rect the rect to check
     * @return true if the polyline shape intersects the rectangle
     */
    public boolean intersects(Rectangle2D rect) {
        if (!intersects(boundBox, rect)) {
            return false;
        }

        // The segments are loaded lazily on first use. A read failure is rethrown unchecked
        // because this method cannot throw IOException.
        if (lines == null) {
            try {
                readShape();
            } catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Shape file is no longer available");
            }
        }

        for (int i = 0; i < lines.length; i++) {
            if (lines[i].intersects(rect)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Loads this record's segments into lines through a builder. Only the line builder is
     * supplied, so the factory must not ask for any other kind.
     */
    private void readShape() throws IOException {
        readInto(new ShapeBuilderFactory() {

            public PolygonShapeBuilder createPolygonShapeBuilder() {
                return null;
            }

            public PointShapeBuilder createPointShapeBuilder() {
                return null;
            }

            public MultiPointShapeBuilder createMultiPointShapeBuilder() {
                return null;
            }

            public LineShapeBuilder createLineShapeBuilder() {
                return new LineShapeBuilder() {

                    int index = 0;

                    // Replaces lines with a fresh array of the declared part count. addLine then
                    // fills it in file order.
                    public void setNumberOfParts(int numParts) {
                        lines = new Line[numParts];
                    }

                    public void addLine(Point2D[] linePoints) {
                        lines[index++] = new Line(linePoints);
                    }
                };
            }
        });
    }

    /** {@inheritDoc} */
    public void readInto(ShapeBuilderFactory factory) throws IOException {

        reader.checkOpen();
        try {
            int fileOffset = reader.getRecordOffset(index);

            // Positioning and reading share one cursor on the SHP component, so the whole record is
            // read under that component's lock.
            synchronized (reader.getLock(IShapeFileReader.Component.SHP)) {

                // Record content length, stored big-endian in 16-bit words
                reader.position(IShapeFileReader.Component.SHP, fileOffset + 4);
                // The record header holds the content length in 16-bit words, stored big-endian, while
                // readLEInt reads little-endian, so the bytes are reversed before doubling. For
                // example, a stored 0x00000040 is 64 words, or 128 content bytes.
                long contentBytes = 2L * Integer.reverseBytes(reader.readLEInt(IShapeFileReader.Component.SHP));

                // Read in the items from the shape file
                reader.position(IShapeFileReader.Component.SHP, fileOffset + 8 + 36);

                int numParts = reader.readLEInt(IShapeFileReader.Component.SHP);
                int numPoints = reader.readLEInt(IShapeFileReader.Component.SHP);

                // The counts must fit inside the declared content: 44 fixed bytes (type, box, both
                // counts), 4 bytes per part index and 16 bytes per point. For example, 2 parts and 10
                // points need 44 + 8 + 160 = 212 bytes. The sum is done in long so large counts cannot
                // overflow.
                if (numParts < 0 || numPoints < 0
                        || 44L + (4L * numParts) + (16L * numPoints) > contentBytes) {
                    throw new IOException("Invalid polyline record " + index + ": " + numParts + " parts, " + numPoints + " points");
                }

                int partIndexStart = fileOffset + 8 + 44;
                int pointDataStart = fileOffset + 8 + 44 + (4 * numParts);

                int pointIndex = 0;

                LineShapeBuilder builder = factory.createLineShapeBuilder();

                builder.setNumberOfParts(numParts);

                for (int i = 0; i < numParts; i++) {
                    int endInd = 0;
                    // The part index table holds only start indices. Part i ends where part i + 1
                    // starts, and the last part ends at numPoints.
                    if (i < numParts - 1) {
                        reader.position(IShapeFileReader.Component.SHP, partIndexStart + (4 * (i + 1)));
                        endInd = reader.readLEInt(IShapeFileReader.Component.SHP);
                    } else {
                        endInd = numPoints;
                    }

                    // End indices must never go backwards or past numPoints, so each part's point
                    // count stays between 0 and numPoints.
                    if (endInd < pointIndex || endInd > numPoints) {
                        throw new IOException("Invalid part index " + endInd + " in polyline record " + index);
                    }

                    int partNumPoints = endInd - pointIndex;
                    Point2D.Double[] linePoints = new Point2D.Double[partNumPoints];
                    // Each point is two little-endian doubles, x then y, so point n starts 16 * n
                    // bytes into the point data.
                    reader.position(IShapeFileReader.Component.SHP, pointDataStart + (16 * pointIndex));
                    for (int j = 0; j < partNumPoints; j++) {
                        linePoints[j] = new Point2D.Double(reader.readLEDouble(IShapeFileReader.Component.SHP), reader.readLEDouble(IShapeFileReader.Component.SHP));
                        pointIndex++;
                    }

                    // Line(Point2D[]) reads points[0], so a part with no points throws here.
                    builder.addLine(linePoints);
                }

            }
        } finally {
            reader.checkClose();
        }
    }

    /**
     * Set the lines making up this polyline
     *
     * @param lines The lines making up this polyline
     */
    public void setLines(Line[] lines) {
        this.lines = lines;
    }

    /**
     * Get the shortest distance to the given point from this line
     *
     * @param pt The point to check against
     * @return The shortest distance to the point from this line
     */
    public double distanceTo(Point2D pt) {
        return distanceTo(pt, new Line2D.Double());
    }

    /**
     * Get the shortest distance to the given point from this line
     *
     * @param pt The point to check against
     * @param line The line to update with the shortest line from this
     * polyline to the point
     * @return The shortest distance to the point from this line
     */
    public double distanceTo(Point2D pt, Line2D line) {
        ensureReadRuntime();
        // With no parts the result is Double.MAX_VALUE and line is left unchanged.
        double minDistance = Double.MAX_VALUE;

        // A reused buffer receives each part's closest segment. It is copied out only when that
        // part beats the best so far.
        Line2D.Double workingLine = new Line2D.Double();

        for (int i = 0; i < lines.length; i++) {
            double distance = lines[i].distanceTo(pt, workingLine);
            if (distance < minDistance) {
                minDistance = distance;
                line.setLine(workingLine);
            }
        }

        return minDistance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Rectangle2D getBounds() {
        ensureReadRuntime();
        // Copy, as Rectangle2D is mutable
        Rectangle2D bounds = (Rectangle2D) lines[0].boundBox.clone();

        for (int i = 1; i < lines.length; i++) {
            bounds.add(lines[i].boundBox);
        }

        return bounds;
    }

    public Rectangle2D getBounds2D() {
        return getBounds();
    }

    /**
     * {@inheritDoc}
     */
    public boolean contains(Point2D pt) {
        ensureReadRuntime();
        for (Line line : lines) {
            if (line.contains(pt)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int hashCode() {
    	// Both load the lines first, so records not read yet are not all alike.
    	ensureReadRuntime();
    	return Arrays.hashCode(lines);
    }
    
    @Override
    public boolean equals(Object o) {
    	if (!(o instanceof PolyLineShapeRecord)) {
    		return false;
    	}
    	ensureReadRuntime();
    	((PolyLineShapeRecord)o).ensureReadRuntime();
    	return Arrays.equals(((PolyLineShapeRecord)o).lines, lines);
    }

    /**
     * Lines have no interior, so filling draws the line.
     *
     * @param g the <code>Graphics2D</code> object to draw on
     */
    public void fill(Graphics2D g, Color color) {
        // Lines have no interior, so filling is the same as drawing.
        draw(g, color);
    }

    /**
     * @param g The graphics to draw on
     * @param targetResolution ignored
     */
    public void draw(Graphics2D g, Color color, double targetResolution) {
        draw(g, color);
    }

    /**
     * @param g The graphics to draw on
     * @param targetResolution ignored
     */
    public void fill(Graphics2D g, Color color, double targetResolution) {
        fill(g, color);
    }

    /**
     * @param g The graphics to draw on
     */
    public void draw(Graphics2D g, Color color) {
        ensureReadRuntime();
        g.setColor(color);
        for (Line line : lines) {
            line.draw(g);
        }
    }

    /**
     * @return The line in this polyline (clone of stored lines)
     */
    public Line[] getLine() {
        ensureReadRuntime();

        // Each part is copied, but the copies share segment arrays with the originals.
        Line[] clone = new Line[lines.length];
        for (int i = 0; i < lines.length; i++) {
            clone[i] = lines[i].clone();
        }

        return clone;
    }

    /**
     * {@inheritDoc}
     */
    public int getPartCount() {
        ensureReadRuntime();
        return lines.length;
    }

    /**
     * {@inheritDoc}
     */
    public int getPointCount() {
        // Sums each part's points. Parts never share points here, so a point where two parts meet
        // is counted twice.
        ensureReadRuntime();
        int count = 0;

        for (int i = 0; i < lines.length; i++) {
            count += lines[i].getPointCount();
        }

        return count;
    }

    @Deprecated
    public Line[] getLines() {
        ensureReadRuntime();
        return lines;
    }

    /**
     * clear the shape buffer
     */
    @Override
	public void clearShape() {
        // Drops the loaded segments to free memory. ensureRead reloads them from the reader when
        // they are next needed.
        lines = null;
    }

    /** {@inheritDoc}
     * @throws IOException */
    @Override
	public void ensureRead() throws IOException {
        if (lines == null) {
            readShape();
        }
    }

    /**
     * Intersect this set of lines with the given area (i.e. remove anything not
     * in the area)
     *
     * @param area The area to clip to
     * @return The resulting set of lines
     * @throws IOException
     */
    public List<Line2D> intersect(final PolygonShapeRecord area) throws IOException {
        ensureRead();
        List<Line2D> results = new ArrayList<Line2D>();

        for (Line line : lines) {
            results.addAll(line.intersect(area));
        }

        return results;
    }

    /**
     * Intersect this set of lines with the given area (i.e. remove anything not
     * in the area)
     *
     * @param area The area to clip to
     * @return The resulting set of lines
     * @throws IOException
     */
    public List<Line> intersect(Area area) throws IOException {
        ensureRead();
        List<Line> lines = new ArrayList<Line>();

        for (Line line : this.lines) {
            lines.addAll(line.intersect(area));
        }

        return lines;
    }

    /**
     * Get the length of the line
     *
     * @return The length of the line
     * @throws IOException
     */
    public double length() throws IOException {
        ensureRead();
        double length = 0;
        for (Line line : lines) {
            length += line.length();
        }

        return length;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("PolyLine ");
        if (lines != null) {
            builder.append("[");
            for (Line line : lines) {
                builder.append(line.toString()).append("; ");
            }
            builder.append("]");
        } else {
            // getBounds loads the shape before it reads the parts.
            builder.append("within ").append(getBounds());
        }

        return builder.toString();
    }

    @Override
	public void ensureRead(double targetResolution) throws IOException {
        ensureRead();
    }

    @Override
	public int getShapeType() {
        return ShapeFileReader.POLYLINE_SHAPE;
    }

    /**
     * Determine whether two rectangles intersect. Rectangles that only touch
     * along an edge do not count as intersecting.
     *
     * @param r1 representing the first rectangle
     * @param r2 representing the second rectangle
     * @return true if there is a collision, and false otherwise.
     */
    public static boolean intersects(Rectangle2D r1, Rectangle2D r2) {
        double x = r2.getX();
        double y = r2.getY();
        double x0 = r1.getX();
        double y0 = r1.getY();
        // The comparisons are strict, so rectangles that only share an edge do not intersect. For
        // example, (0,0,1,1) and (1,0,1,1) give 1 < 0 + 1, which is false.
        return ((x + r2.getWidth() > x0)
                && (y + r2.getHeight() > y0)
                && (x < x0 + r1.getWidth())
                && (y < y0 + r1.getHeight()));
    }

    /**
     * Join the given line to this one, i.e. make this a single line made up of
     * two lists (the parts will not be made contiguous)
     *
     * @param otherLine The line to join in
     * @param index The index of the resulting merged line
     * @return The new shape which this line created
     */
    public PolyLineShapeRecord join(PolyLineShapeRecord otherLine, int index) {
        Rectangle2D.Double bounds = new Rectangle2D.Double();
        // The bounds come from both boundBox fields, which are set before loading.
        Rectangle2D.union(boundBox, otherLine.boundBox, bounds);

        // The record has no reader, so its lines are assigned directly below and it cannot reload
        // them.
        PolyLineShapeRecord record = new PolyLineShapeRecord(bounds, index, null);

        ensureReadRuntime();
        otherLine.ensureReadRuntime();

        // Reverse order is chosen when the other line starts nearer this line's start than its
        // end. Ties append.
        Point2D start = lines[0].getLines()[0].getP1();
        Line2D[] endLines = lines[lines.length - 1].getLines();
        Point2D end = endLines[endLines.length - 1].getP2();

        Point2D otherStart = otherLine.lines[0].getLines()[0].getP1();

        boolean append = true;

        if (start.distance(otherStart) < end.distance(otherStart)) {
            append = false;
        }

        // The Line objects are shared with both source records, not copied.
        record.lines = new Line[lines.length + otherLine.lines.length];

        if (append) {
            System.arraycopy(lines, 0, record.lines, 0, lines.length);
            System.arraycopy(otherLine.lines, 0, record.lines, lines.length, otherLine.lines.length);
        } else {
            System.arraycopy(otherLine.lines, 0, record.lines, 0, otherLine.lines.length);
            System.arraycopy(lines, 0, record.lines, otherLine.lines.length, lines.length);
        }

        return record;
    }
}
