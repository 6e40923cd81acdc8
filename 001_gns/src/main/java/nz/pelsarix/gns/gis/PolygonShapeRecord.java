/*
 * Holds one shapefile polygon record as an array of rings (Part), either supplied directly, split
 * out of a java.awt.geom.Area, or read later from an IShapeFileReader. readInto seeks to the
 * record in the SHP component, checks the part and point counts, reads the part start indices and
 * all coordinates, and hands each ring to a PolygonShapeBuilder; the internal builder stores the
 * rings in this record's parts field. Each Part decides at construction whether it is a hole, and
 * the hit tests combine per-part results on that basis. Drawing and area queries share a cached
 * Area that createArea builds by adding shells and subtracting holes, tagged with the resolution
 * it was built at. The hash value is computed from the coordinates while reading.
 */
package nz.pelsarix.gns.gis;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.pelsarix.gns.gis.ext.LineShapeBuilder;
import nz.pelsarix.gns.gis.ext.MultiPointShapeBuilder;
import nz.pelsarix.gns.gis.ext.PointShapeBuilder;
import nz.pelsarix.gns.gis.ext.PolygonShapeBuilder;
import nz.pelsarix.gns.gis.ext.ShapeBuilderFactory;
import nz.pelsarix.gns.util.geom.Line;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PolygonShapeRecord extends AbstractShapeRecord implements ShapeRecord {

	private static final long serialVersionUID = 20071106L;
	/**
	 * Rings in record order; null for records built from a reader until a read fills it, which
	 * intersects and ensureRead check before calling readShape.
	 */
	private Part[] parts;
	/**
	 * Set only by readInto, from a weighted sum of every coordinate; the constructors taking parts
	 * or an Area do not set it.
	 */
	private int hashCode;

	/**
	 * Cached shell-minus-holes area used for drawing; the Area constructor seeds it, createArea
	 * replaces it, and clearShape and join drop it.
	 */
	private Area drawArea;

	/**
	 * Resolution drawArea was built at; null means every vertex was kept.
	 */
	private Double areaResolution;

	/**
	 * Walks a Part's vertices as one MOVETO, then LINETOs, then a single SEG_CLOSE, so a ring of n
	 * vertices yields n + 1 segments; a triangle gives MOVETO, LINETO, LINETO, CLOSE.
	 */
	public static class PartPathIterator implements PathIterator {
		
		private Part part;
		private int index;

		public PartPathIterator(Part part) {
			this.part = part;
			index = 0;
		}

		@Override
		public int currentSegment(float[] coords) {
			// The close segment is reported at index == length and leaves coords untouched.
			if (index == part.vertices.length) {
				return SEG_CLOSE;
			}
			coords[0] = (float) part.vertices[index].x;
			coords[1] = (float) part.vertices[index].y;
			return index == 0 ? SEG_MOVETO : SEG_LINETO;
		}

		@Override
		public int currentSegment(double[] coords) {
			if (index == part.vertices.length) {
				return SEG_CLOSE;
			}
			coords[0] = part.vertices[index].x;
			coords[1] = part.vertices[index].y;
			return index == 0 ? SEG_MOVETO : SEG_LINETO;
		}

		@Override
		public int getWindingRule() {
			return WIND_EVEN_ODD;
		}

		@Override
		public boolean isDone() {
			// Strictly greater, so the iterator is not done until the SEG_CLOSE at index == length
			// has been visited.
			return index > part.vertices.length;
		}

		@Override
		public void next() {
			index++;
		}
		
	}

	/**
	 * Takes the bounding box as given; nothing checks it against the parts.
	 */
	public PolygonShapeRecord(Rectangle2D.Double boundBox, Part[] parts, int index) {
		super(null, index, boundBox);
		this.parts = parts;
	}

	public PolygonShapeRecord(Part[] parts, int index) {
		super(null, index, null);
		this.parts = parts;
		deriveBoundingBox();
	}

	/**
	 * Unions the cached bounds of every part; with an empty parts array the sentinel extremes
	 * remain and the width comes out negative.
	 */
	protected void deriveBoundingBox() {
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (Part part : parts) {
			Rectangle2D bb = part.getBounds2D();
			minX = Math.min(minX, bb.getMinX());
			minY = Math.min(minY, bb.getMinY());
			maxX = Math.max(maxX, bb.getMaxX());
			maxY = Math.max(maxY, bb.getMaxY());
		}
		boundBox = new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
	}

	/**
	 * Keeps the Area itself as drawArea with areaResolution null, so createArea returns it
	 * unchanged until clearShape or join drops it, and splits its outline into Parts.
	 */
	public PolygonShapeRecord(Area area, int index) {
		super(null, index, null);
		this.drawArea = area;
		Rectangle2D bounds2d = area.getBounds2D();
		boundBox = new Rectangle2D.Double(bounds2d.getX(), bounds2d.getY(), bounds2d.getWidth(), bounds2d.getHeight());
		// An identity transform returns the outline in the Area's own coordinates.
		PathIterator iterator = area.getPathIterator(new AffineTransform());
		double[] coords = new double[6];
		List<Part> parts = new ArrayList<Part>();
		List<Point2D.Double> points = new ArrayList<Point2D.Double>();
		boolean isClose = false;
		// The cases fall through on purpose: SEG_CLOSE flushes the collected points as a Part and
		// stops, while MOVETO flushes the previous ring and then records its own point as LINETO
		// does. For MOVETO a, LINETO b, LINETO c, CLOSE, the points [a, b, c] become one Part when
		// CLOSE arrives.
		do {
			switch (iterator.currentSegment(coords)) {
			case PathIterator.SEG_CLOSE:
				isClose = true;
			case PathIterator.SEG_MOVETO:
				// Ignore second SEG_CLOSE
				if (points.size() > 0) {
					parts.add(new Part(points.toArray(new Point2D.Double[points
							.size()])));
					points.clear();
				}
				// Break here so a SEG_CLOSE adds no point, since its coords hold nothing new.
				if (isClose) {
					isClose = false;
					break;
				}
			case PathIterator.SEG_LINETO:
				points.add(new Point2D.Double(coords[0], coords[1]));
				break;
			default:
				break;
			}

			iterator.next();
		} while (!iterator.isDone());
		this.parts = parts.toArray(new Part[parts.size()]);

	}

	/**
	 * Reuses the cache when it was built at full detail, or at a finer resolution than requested;
	 * for example an area cached at 2.0 serves a request for 5.0, but a request for 1.0 or for
	 * null rebuilds it. A rebuilt area replaces the cache together with the requested resolution.
	 */
	private Area createArea(Double targetResolution) {
		if (this.drawArea != null) {
			if (areaResolution == null) {
				return drawArea;
			}
			if (targetResolution != null && areaResolution < targetResolution) {
				return drawArea;
			}
		}
		Area area = new Area();
		// Order matters: a later shell added after a hole was subtracted fills that hole back in.
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].isHole()) {
				area.subtract(parts[i].getArea(targetResolution));
			} else {
				area.add(parts[i].getArea(targetResolution));
			}
		}
		this.drawArea = area;
		this.areaResolution = targetResolution;
		return area;
	}

	/**
	 * Lazy form: parts stays null and the bounding box from the index is used until the record is
	 * read.
	 */
	public PolygonShapeRecord(Rectangle2D.Double boundBox, int index,
			IShapeFileReader reader) {
		super(reader, index, boundBox);
	}

	public static class Part {
		/**
		 * Left package-visible because the iterator and the enclosing record read it directly.
		 */
		Point2D.Double[] vertices;

		/**
		 * Fixed once by determineHole in the constructor.
		 */
		private boolean hole;

		/**
		 * Filled on the first getBounds2D call and never recomputed, so the vertex array must not
		 * be changed afterwards.
		 */
		private Rectangle2D.Double bounds;

		public Part(Point2D.Double[] partPoints) {
			// Drops a repeated closing point, so five points whose last equals the first give four
			// vertices; an empty array fails here with an index exception.
			if (partPoints[0].equals(partPoints[partPoints.length - 1])) {
				Point2D.Double[] adjusted = new Point2D.Double[partPoints.length - 1];
				System.arraycopy(partPoints, 0, adjusted, 0, partPoints.length - 1);
				this.vertices = adjusted;
			} else {
				this.vertices = partPoints;
			}
			determineHole();
		}

		/**
		 * With no resolution every vertex is traced. Otherwise a vertex is kept when it lies on an
		 * edge of the ring's bounding box, so the simplified ring keeps the same extent, or when
		 * it is more than half the resolution from the last kept vertex: at resolution 10 with
		 * (0,0) kept, (3,4) is 5 away, not more than 5, and is skipped unless it touches the box.
		 */
		public Area getArea(Double targetResolution) {
			Path2D.Double path = new Path2D.Double();
			path.moveTo(vertices[0].x, vertices[0].y);
			if (targetResolution == null) {
				for (int i = 1; i < vertices.length; i++) {
					path.lineTo(vertices[i].x, vertices[i].y);
				}
			} else {
				// Starting from MAX_VALUE makes the first distance infinite, so vertex 1 is kept
				// for any finite resolution.
				double lastX = Double.MAX_VALUE, lastY = Double.MAX_VALUE;
				Rectangle2D bounds = getBounds2D();
				for (int i = 1; i < vertices.length; i++) {
					double x = vertices[i].getX();
					double y = vertices[i].getY();
					if (x == bounds.getX() 
							|| x == bounds.getX() + bounds.getWidth()
							|| y == bounds.getY()
							|| y == bounds.getY() + bounds.getHeight() || Math
							.sqrt(Math.pow(lastX - x, 2)
									+ Math.pow(lastY - y, 2)) > targetResolution / 2) {
						path.lineTo(vertices[i].x, vertices[i].y);
						lastX = vertices[i].x;
						lastY = vertices[i].y;
					}
				}

			}
			// Area treats the open path as closed, so the closing edge back to vertex 0 is
			// included.
			return new Area(path);
		}

		/**
		 * Classifies the ring from its closing edge (last vertex to first): a line perpendicular
		 * to that edge through its midpoint is crossed with the other edges, the nearest crossing
		 * is taken, and the point halfway between it and the midpoint is tested. The ring is a
		 * hole when whether that point lies inside the ring disagrees with which side of the
		 * closing edge it falls on.
		 */
		public void determineHole() {
			// Find closest segment
			// Calculate mid point
			Point2D.Double midPt = new Point2D.Double(
					(vertices[vertices.length - 1].x + vertices[0].x) / 2,
					(vertices[vertices.length - 1].y + vertices[0].y) / 2);
			// Create line
			Line tangent = new Line(vertices[vertices.length - 1], vertices[0]);
			// Rotate line perpendicular & anchor to midpt
			Line perp = tangent.perpendicularLine(midPt);

			// Intersect with all edges other than this one
			Point2D intersect = null;
			// Only meaningful once intersect has been set.
			double distance = 0;
			// Starting at 1 visits edges (i-1, i) and skips the closing edge, which the
			// perpendicular crosses at the midpoint itself.
			for (int i = 1; i < vertices.length; i++) {
				Line2D.Double lineSeg = new Line2D.Double(vertices[i - 1],
						vertices[i]);
				if (perp.intersectsSegment(lineSeg)) {
					// Find nearest point to mid
					Point2D pt = perp.getIntersectionPoint(new Line(lineSeg));
					if (pt != null) {
						double thisDistance = Point2D.distance(midPt.x, midPt.y, pt.getX(),
								pt.getY());
						if (intersect == null) {
							intersect = pt;
							distance = thisDistance;
						} else if (thisDistance < distance) {
							// Nearest so far closest
							distance = thisDistance;
							intersect = pt;
						}
					}
				}
			}

			if (intersect != null) {
				// find inside point
				Point2D.Double testPoint = new Point2D.Double(
						(midPt.x + intersect.getX()) / 2,
						(midPt.y + intersect.getY()) / 2);
				// Test if it is inside or right
				boolean inside = contains(testPoint);
				// relativeCCW returns 1 for one fixed side of the directed closing edge, so this
				// flag depends on the ring's winding.
				boolean right = Line2D.relativeCCW(vertices[vertices.length - 1].x,
						vertices[vertices.length - 1].y, vertices[0].x,
						vertices[0].y, testPoint.x, testPoint.y) == 1;

				this.hole = (right ^ inside);
			} else {
				// No other edge was crossed, as for a ring of fewer than three vertices, so the
				// ring counts as a shell.
				hole = false;
			}
		}

		public boolean isHole() {
			return hole;
		}

		public int getPointCount() {
			return vertices.length;
		}

		public Point2D.Double[] getPoints() {
			return vertices;
		}

		public boolean contains(Point2D pt) {
			return contains(pt.getX(), pt.getY());

		}

		/**
		 * Even-odd ray test: each edge that straddles y and crosses it left of x flips the flag.
		 * The straddle test is half-open (< on one end, >= on the other), so a vertex lying on the
		 * ray is counted once, and horizontal edges never straddle, which keeps the division
		 * defined. For the square (0,0),(10,0),(10,10),(0,10) and point (5,5), only the edge at x
		 * = 0 crosses left of 5, giving true.
		 */
		public boolean contains(double x, double y) {
			int j = vertices.length - 1;
			boolean oddNodes = false;

			for (int i = 0; i < vertices.length; i++) {
				if ((vertices[i].getY() < y && vertices[j].getY() >= y || vertices[j]
						.getY() < y && vertices[i].getY() >= y)
						&& vertices[i].getX()
								+ (y - vertices[i].getY())
								/ (vertices[j].getY() - vertices[i].getY())
								* (vertices[j].getX() - vertices[i].getX()) < x) {
					oddNodes = !oddNodes;
				}
				j = i;
			}

			return oddNodes;
		}

		/**
		 * j starts at the last vertex, so the closing edge is tested along with the others.
		 */
		public boolean intersects(Line2D line) {
			int j = vertices.length - 1;
			for (int i = 0; i < vertices.length; i++) {
				if (line.intersectsLine(vertices[i].getX(), vertices[i].getY(),
						vertices[j].getX(), vertices[j].getY())) {
					return true;
				}
				j = i;
			}
			return false;
		}

		/**
		 * Writes one POINT per stored vertex, so the duplicated closing point removed by the
		 * constructor is not written.
		 */
		public void getGeometry(Document doc, Element ring) {
			for (int i = 0; i < vertices.length; i++) {
				Element point = doc.createElement("POINT");
				point.setAttribute("x", String.valueOf(vertices[i].x));
				point.setAttribute("y", String.valueOf(vertices[i].y));
				ring.appendChild(point);
			}
		}

		/**
		 * True when the rectangle holds the ring's whole bounding box, when any rectangle side
		 * crosses a ring edge, or when a rectangle corner lies inside the ring, which covers a
		 * rectangle lying wholly inside.
		 */
		public boolean intersects(Rectangle2D rect) {
			if (rect.contains(getBounds2D())) {
				return true;
			}
			return intersects(new Line2D.Double(rect.getX(), rect.getY(), rect
					.getX()
					+ rect.getWidth(), rect.getY()))
					|| intersects(new Line2D.Double(rect.getX(), rect.getY(),
							rect.getX(), rect.getY() + rect.getHeight()))
					|| intersects(new Line2D.Double(rect.getX() + rect.getWidth(),
							rect.getY(), rect.getX() + rect.getWidth(), rect
									.getY()
									+ rect.getHeight()))
					|| intersects(new Line2D.Double(rect.getX(), rect.getY()
							+ rect.getHeight(),
							rect.getX() + rect.getWidth(), rect.getY()
									+ rect.getHeight())) || contains(rect.getX(),
					rect.getY());
		}

		public Rectangle2D getBounds2D() {
			if (bounds == null) {
				double minX = Double.MAX_VALUE;
				double minY = Double.MAX_VALUE;
				double maxX = -Double.MAX_VALUE;
				double maxY = -Double.MAX_VALUE;
				for (Point2D.Double pt : vertices) {
					minX = Math.min(minX, pt.getX());
					maxX = Math.max(maxX, pt.getX());
					minY = Math.min(minY, pt.getY());
					maxY = Math.max(maxY, pt.getY());
				}
				bounds = new Rectangle2D.Double(minX, minY, maxX - minX,
						maxY - minY);
			}
			return bounds;
		}

		/**
		 * Requires the rectangle to fit in the ring's bounding box, no rectangle side to cross a
		 * ring edge, and one corner to be inside; with no crossings, one inside corner means all
		 * of it is inside.
		 */
		public boolean contains(Rectangle2D rect) {
			if (!getBounds2D().contains(rect)) {
				return false;
			}
			return !intersects(new Line2D.Double(rect.getX(), rect.getY(), rect
					.getX()
					+ rect.getWidth(), rect.getY()))
					&& !intersects(new Line2D.Double(rect.getX(),
							rect.getY(), rect.getX(),
							rect.getY() + rect.getHeight()))
					&& !intersects(new Line2D.Double(rect.getX()
							+ rect.getWidth(), rect.getY(), rect.getX()
							+ rect.getWidth(), rect.getY() + rect.getHeight()))
					&& !intersects(new Line2D.Double(rect.getX(), rect.getY()
							+ rect.getHeight(), rect.getX() + rect.getWidth(),
							rect.getY() + rect.getHeight()))
					&& contains(rect.getX(), rect.getY());
		}
		
		@Override
		public boolean equals(Object o) {
			// Equal only when vertex arrays match element by element in the same order and
			// starting point.
			return o instanceof Part && Arrays.equals(((Part)o).vertices, vertices);
		}

		public PathIterator getPathIterator() {
			return new PartPathIterator(this);
		}

	}

	@Override
	public Element getGeometry(Document doc) {
		ensureReadRuntime();
		Element polygon = doc.createElement("POLYGON");
		boolean[] done = new boolean[parts.length];
		// Every shell adds a RING element, and each later hole that actually removes area from
		// that shell is nested under it as a HOLE and marked done.
		for (int i = 0; i < parts.length; i++) {
			// done[i] is set only for holes already nested under an earlier shell, so each hole is
			// written at most once.
			if (!done[i] && !parts[i].isHole()) {
				Element ring = doc.createElement("RING");
				polygon.appendChild(ring);
				parts[i].getGeometry(doc, ring);
				Area checking = new Area();
				checking.add(parts[i].getArea(null));
				for (int j = i + 1; j < parts.length; j++) {
					if (parts[j].isHole()) {
						Area subtracted = (Area) checking.clone();
						subtracted.subtract(parts[j].getArea(null));
						// Area.equals compares geometry, so an unchanged result means the hole
						// lies outside this shell.
						if (!subtracted.equals(checking)) {
							checking = subtracted;
							Element hole = doc.createElement("HOLE");
							ring.appendChild(hole);
							parts[j].getGeometry(doc, hole);
							done[j] = true;
						}
					}
				}
			}
		}
		return polygon;
	}

	public void readShape() throws IOException {
		// The internal factory makes the builder write straight into this record's parts.
		readInto(null, new InternalShapeBuilderFactory());
	}

	public void readShape(Double targetResolution) throws IOException {
		readInto(targetResolution, new InternalShapeBuilderFactory());
	}

	/**
	 * Only the polygon builder is supplied; the other shape kinds return null.
	 */
	class InternalShapeBuilderFactory implements ShapeBuilderFactory {

		@Override
		public LineShapeBuilder createLineShapeBuilder() {
			return null;
		}

		@Override
		public PointShapeBuilder createPointShapeBuilder() {
			return null;
		}

		@Override
		public PolygonShapeBuilder createPolygonShapeBuilder() {
			return new PolygonShapeBuilder() {

				// Counts parts added; setNumberOfParts must come first so the array exists and is
				// the right size.
				int index = 0;

				@Override
				public void setNumberOfParts(int numParts) {
					parts = new Part[numParts];
				}

				@Override
				public void addPart(Point2D.Double[] partPoints, boolean clockwise) {
					// The clockwise flag is ignored because Part works out hole status itself.
					parts[index++] = new Part(partPoints);
				}
			};

		}

		@Override
		public MultiPointShapeBuilder createMultiPointShapeBuilder() {
			return null;
		}
	}

	@Override
	public void readInto(ShapeBuilderFactory factory) throws IOException {
		readInto(null, factory);
	}

	/**
	 * Record layout from fileOffset: an 8-byte record header, a 4-byte shape type, a 32-byte box,
	 * the part and point counts, the part start indices, then interleaved x,y doubles. hashCode is
	 * updated only when the whole read succeeds.
	 */
	public void readInto(Double targetResolution, ShapeBuilderFactory factory) throws IOException {
		PolygonShapeBuilder builder = factory.createPolygonShapeBuilder();
		// Paired with checkClose in the finally block, so it is balanced even when the read
		// throws.
		reader.checkOpen();
		try {
			int fileOffset = reader.getRecordOffset(index);
			double code = 0;
			// Positioning and reading are separate calls on a shared component, so the whole
			// sequence runs under that component's lock.
			synchronized (reader.getLock(IShapeFileReader.Component.SHP)) {
				// Skips the shape type and the four box doubles to land on numParts.
				reader.position(IShapeFileReader.Component.SHP, fileOffset + 8 + 36);
				int numParts = reader.readLEInt(IShapeFileReader.Component.SHP);
				int numPoints = reader.readLEInt(IShapeFileReader.Component.SHP);

				// Part index array follows the 8 byte record header and 44 bytes of type, box and counts
				int partIndexStart = fileOffset + 8 + 44;
				// Rejects counts that would overflow later arithmetic: numPoints * 2 must fit in
				// an int (1,500,000,000 points is refused), and the end of the part index array
				// must fit as an offset.
				if (numParts < 0 || numPoints < 0 || numParts > numPoints
						|| numPoints > Integer.MAX_VALUE / 2
						|| numParts > (Integer.MAX_VALUE - partIndexStart) / 4) {
					throw new IOException("Invalid part or point count in record " + index);
				}
				builder.setNumberOfParts(numParts);

				reader.position(IShapeFileReader.Component.SHP, partIndexStart);
				int[] starts = reader.readLEInts(IShapeFileReader.Component.SHP, numParts);

				// Point data follows the part index array
				int pointDataStart = fileOffset + 8 + 44 + 4 * numParts;

				int pointIndex = 0;
				reader.position(IShapeFileReader.Component.SHP, pointDataStart);
				// All coordinates are read in one call; point k is at xys[2k] and xys[2k+1].
				double[] xys = reader.readLEDoubles(IShapeFileReader.Component.SHP, numPoints * 2);

				// Part i ends at the next part's start, the last at numPoints. pointIndex counts
				// points already copied, so with numPoints 10 and starts {0, 4} part 0 gets 4
				// points and part 1 gets 6.
				for (int i = 0; i < numParts; i++) {
					int endInd = 0;
					if (i < (numParts - 1)) {
						endInd = starts[i + 1];
					} else {
						endInd = numPoints;
					}
					int partNumPoints = endInd - pointIndex;
					// Keeps starts[i] + partNumPoints within numPoints, so every index into xys
					// stays in range.
					if (partNumPoints < 0 || starts[i] < 0 || starts[i] > numPoints - partNumPoints) {
						throw new IOException("Invalid part index in record " + index);
					}
					Point2D.Double[] partPoints = new Point2D.Double[partNumPoints];
					for (int j = 0; j < partNumPoints; j++) {
						partPoints[j] = new Point2D.Double(xys[(starts[i] + j) * 2],
								xys[(starts[i] + j) * 2 + 1]);
						// Weights x and y differently so that swapped coordinates give a different
						// sum.
						code += partPoints[j].x * 0.29472 + partPoints[j].y * 39.29027;
						pointIndex++;
					}

					// This Part is built only to work out the ring's direction for the builder:
					// shapefile outer rings are clockwise and holes anticlockwise. The internal builder
					// makes its own Part and ignores the flag.
					Part part = new Part(partPoints);
					builder.addPart(partPoints, !part.isHole());
				}
			}
			// Narrowing keeps only the low 32 bits of the double's bit pattern.
			this.hashCode = (int) Double.doubleToLongBits(code);
		} finally {
			reader.checkClose();
		}
	}
	/**
	 * Rejects on the bounding box before reading, and turns a failed read into an unchecked
	 * exception. Any part crossing the rectangle gives true at once. Otherwise the innermost part
	 * wholly containing the rectangle decides: true when it is a shell, false when it is a hole or
	 * no part contains it.
	 */
	@Override
	public boolean intersects(Rectangle2D rect) {
		if (!boundBox.intersects(rect)) {
			return false;
		}
		if (parts == null) {
			try {
				readShape();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Shape file is no longer available");
			}
		}
		Part lastContained = null;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].contains(rect)) {
				if (lastContained == null) {
					lastContained = parts[i];
				} else {
					// A later containing part replaces the current one only when its first vertex
					// lies inside it, meaning it is nested deeper.
					Point2D first = parts[i].vertices[0];
					// If last contained is outer shell, then use last
					if (lastContained.contains(first)) {
						lastContained = parts[i];
					}
				}
			} else if (parts[i].intersects(rect)) {
				return true;
			}
		}
		return lastContained == null ? false : !lastContained.isHole();
	}

	@Override
	public void ensureRead() throws IOException {
		if (parts == null) {
			readShape();
		}
	}
	
	@Override
	public void ensureRead(double targetResolution) throws IOException {
		// The resolution is not used; the full record is read.
		ensureRead();
	}
	

	public int getPartCount() {
		ensureReadRuntime();
		return parts.length;
	}

	/**
	 * Sums stored vertices, which exclude each ring's repeated closing point.
	 */
	public int getPointCount() {
		ensureReadRuntime();
		int count = 0;
		for (int i = 0; i < parts.length; i++) {
			count += parts[i].getPointCount();
		}
		return count;
	}

	/**
	 * Returns the internal array, so changes made through it affect this record.
	 */
	public Part[] getParts() {
		ensureReadRuntime();
		return parts;
	}

	/**
	 * A point inside any hole is outside regardless of part order; otherwise it is inside when
	 * some shell holds it.
	 */
	@Override
	public boolean contains(Point2D pt) {
		if (!boundBox.contains(pt)) {
			return false;
		}
		ensureReadRuntime();
		boolean outerContains = false;
		for (Part part : parts) {
			if (part.contains(pt)) {
				if (part.isHole()) {
					return false;
				}
				outerContains = true;
			}
		}
		return outerContains;
	}

	@Override
	@Deprecated
	public Rectangle getBounds() {
		// The far edges are rounded up on their own, so the rectangle covers the whole shape.
		int x = (int) Math.floor(boundBox.x), y = (int) Math.floor(boundBox.y);
		// For x = 1.2 and width 3.5 this gives x 1 and width ceil(4.7) - 1 = 4.
		return new Rectangle(x, y, (int) Math.ceil(boundBox.x + boundBox.width) - x,
				(int) Math.ceil(boundBox.y + boundBox.height) - y);
	}

	@Override
	public Rectangle2D getBounds2D() {
		return boundBox;
	}

	public boolean contains(double x, double y) {
		return contains(new Point2D.Double(x, y));
	}

	public boolean intersects(double x, double y, double w, double h) {
		if (!boundBox.intersects(x, y, w, h)) {
			return false;
		}
		ensureReadRuntime();
		return intersects(new Rectangle2D.Double(x, y, w, h));
	}

	public boolean contains(double x, double y, double w, double h) {
		if (!boundBox.contains(x, y, w, h)) {
			return false;
		}
		ensureReadRuntime();
		return contains(new Rectangle2D.Double(x, y, w, h));
	}

	/**
	 * Same nesting rule as intersects(Rectangle2D), except that a part crossing the rectangle
	 * means the rectangle is not contained.
	 */
	public boolean contains(Rectangle2D rect) {
		if (!boundBox.contains(rect)) {
			return false;
		}
		ensureReadRuntime();
		Part lastContained = null;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].contains(rect)) {
				if (lastContained == null) {
					lastContained = parts[i];
				} else {
					Point2D first = parts[i].vertices[0];
					// If last contained is outer shell, then use last
					if (lastContained.contains(first)) {
						lastContained = parts[i];
					}
				}
			} else if (parts[i].intersects(rect)) {
				return false;
			}
		}
		return lastContained == null ? false : !lastContained.isHole();
	}

	@Override
	public int hashCode() {
		ensureReadRuntime();
		// Only records filled by readInto carry a coordinate-based value here.
		return hashCode;
	}

	@Override
	public boolean equals(Object o) {
		ensureReadRuntime();
		// Compares parts in order using Part.equals, so the same rings in another order are not
		// equal.
		return (o instanceof PolygonShapeRecord)
				&& Arrays.equals(parts, ((PolygonShapeRecord) o).parts);
	}

	@Override
	public void fill(Graphics2D g, Color color) {
		ensureReadRuntime();
		g.setColor(color);
		g.fill(createArea(null));
	}

	@Override
	public String toString() {
		return "Polygon enclosed in " + getBounds2D();
	}

	@Override
	public void draw(Graphics2D g, Color color) {
		ensureReadRuntime();
		g.setColor(color);
		g.draw(createArea(null));
	}

	@Override
	public void draw(Graphics2D g, Color color, double targetResolution) {
		ensureReadRuntime(targetResolution);
		g.setColor(color);
		g.draw(createArea(targetResolution));
	}


	@Override
	public void fill(Graphics2D g, Color color, double targetResolution) {
		ensureReadRuntime(targetResolution);
		g.setColor(color);
		g.fill(createArea(targetResolution));
	}

	
	@Override
	public void clearShape() {
		// Only the cached area is dropped; parts remain, so the next draw rebuilds it from them.
		drawArea = null;
	}

	public Area getArea() {
		ensureReadRuntime();
		// A clone, so callers can change the result without altering the cache.
		return (Area) createArea(null).clone();
	}

	public Area intersect(Area other) {
		Area area = getArea();
		area.intersect(other);
		return area;
	}

	@Override
	public int getShapeType() {
		return ShapeFileReader.POLYGON_SHAPE;
	}

	/**
	 * Unions the bounding boxes, appends the other record's Part objects after this record's own,
	 * and drops the cached area so the next draw includes them; the stored hash value is left as
	 * it was.
	 */
	public void join(PolygonShapeRecord otherPolygon) {
		Rectangle2D.Double bounds = new Rectangle2D.Double();
		Rectangle2D.union(boundBox, otherPolygon.boundBox, bounds);
		ensureReadRuntime();
		otherPolygon.ensureReadRuntime();
		boundBox = bounds;
		Part[] joined = Arrays.copyOf(parts, parts.length + otherPolygon.parts.length);
		System.arraycopy(otherPolygon.parts, 0, joined, parts.length, otherPolygon.parts.length);
		parts = joined;
		drawArea = null;
	}

	@Override
	public Point2D getCentroid() {
        getArea().getPathIterator(new AffineTransform());
        
        // The centroid comes from the first part alone, computed relative to the centre of the
        // whole record's bounds.
        return getCentroid(parts[0].getPathIterator(), getBounds2D());
	}
	
    /**
     * Calculates the area-weighted centroid of a <code>PathIterator</code>,
     * working relative to the centre of the given bounds.
     * 
     * @see #getPolygonArea
     * 
     * @return <code>Point2D.Double</code> centroid of the path
     */
    public static Point2D getCentroid(PathIterator it, Rectangle2D bounds) {
        // data holds the signed area followed by the centroid's x and y.
        double[] data = calculateAreaCentroid(it, bounds);

        return new Point2D.Double(data[1], data[2]);
    }
	
    /**
     * Retrieves the area of this polygon: the areas of the outer parts
     * minus the areas of the holes.
     * 
     * @see #getCentroid
     * 
     * @return <code>double</code> area enclosed by the polygon
     */
    public double getPolygonArea() {
        getArea();
        double total = 0;
        // Each part contributes its absolute area, added for shells and subtracted for holes.
        for (Part part : parts) {
        	PathIterator it = part.getPathIterator();
        	double partArea = getPolygonArea(it, part.getBounds2D());
        	if (part.isHole()) {
        		total -= partArea;
        	} else {
        		total += partArea;
        	}
		}
        return total;
    }

	/**
     * Retrieves the absolute area enclosed by a <code>PathIterator</code>.
     * If the path does not enclose any area (perimeter, for instance), the
     * area returned will be <code>0</code>. If the path self-intersects, the
     * loops contribute with opposite signs before the absolute value is taken.
     * 
     * @see #getCentroid
     * 
     * @return <code>double</code> area enclosed by the path iterator
     */
	public static double getPolygonArea(PathIterator it, Rectangle2D bounds) {
		double[] data = calculateAreaCentroid(it, bounds);
        // The absolute value makes the result independent of the ring's winding direction.
        return Math.abs(data[0]);
	}

	/**
	 * Shoelace sums over each edge: term is the cross product of its two ends, area adds up the
	 * terms, and cx and cy weight the edge sums by term; halving the area and dividing by 6A gives
	 * the centroid. Coordinates are shifted to the bounds centre first to limit round-off, and
	 * shifted back at the end. The unit square from (0,0) has shifted corners (±0.5, ±0.5), each
	 * edge term 0.5, area 1 and centroid (0.5, 0.5).
	 */
	private static double[] calculateAreaCentroid(PathIterator it,
			Rectangle2D bounds) {
		// Two slots are enough for the Part iterator, which writes only x and y.
		double[] coords = new double[2];
		
        double dx = bounds.getCenterX();
        double dy = bounds.getCenterY();
        
        Point2D.Double prev = null;
        Point2D.Double start = null;
        
        double cx = 0;
        double cy = 0;
        double area = 0;
        
        while (!it.isDone()) {
            Point2D.Double pt;
            // Returns at the first SEG_CLOSE, so only the first subpath of the path is measured.
            switch (it.currentSegment(coords)) {
            case PathIterator.SEG_MOVETO:
                // Start new shape
                prev = start = new Point2D.Double(coords[0] - dx, coords[1] - dy);
                break;
                
            case PathIterator.SEG_LINETO:
                // Calculate area under this segment
                pt = prev;
                prev = new Point2D.Double(coords[0] - dx, coords[1] - dy);
                
                double term = (pt.x * prev.y - prev.x * pt.y);
                area += term;
                
                cx += (pt.x + prev.x) * term;
                cy += (pt.y + prev.y) * term;
                
                break;
                
            case PathIterator.SEG_CLOSE:
                
                // The closing edge is added only when the path did not already end back at its
                // start.
                if (!prev.equals(start)) {
                    // Close shape and calculate area under segment
                    pt = prev;
                    prev = start;
                    
                    term = (pt.x * prev.y - prev.x * pt.y);
                    area += term;
                    
                    cx += (pt.x + prev.x) * term;
                    cy += (pt.y + prev.y) * term;                    
                }
                
                // Signed area of the shape
                area *= 0.5;
                
                // A zero area makes these divisions yield NaN or infinity.
                cx /= 6 * area;
                cy /= 6 * area;
                
                return new double[] {area, cx + dx, cy + dy};
            }
            
            it.next();
        }
        
        // Reached only when the path ends without a SEG_CLOSE.
        area *= 0.5;
        cx /= 6 * area;
        cy /= 6 * area;
        
        return new double[] {area, cx + dx, cy + dy};        
	}

	Area area(Double resolution) {
		// Goes through the cache, so the call can replace drawArea and areaResolution.
		return createArea(resolution);
	}
}
