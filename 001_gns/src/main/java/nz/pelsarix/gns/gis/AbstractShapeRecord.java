package nz.pelsarix.gns.gis;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base for shape records whose attribute names and values are loaded from the reader on first
 * access. The bounding box is fixed at construction.
 */
public abstract class AbstractShapeRecord implements ShapeRecord {
	private static final long serialVersionUID = -7091191885269081675L;

	protected IShapeFileReader reader;

	protected int index;

	protected Rectangle2D.Double boundBox;

	protected Vector<String> attributes;

	protected Vector<String> data;

	public AbstractShapeRecord(IShapeFileReader reader, int index,
			Rectangle2D.Double boundBox) {
		this.reader = reader;
		this.index = index;
		this.boundBox = boundBox;
	}

	public int getIndex() {
		return index;
	}

	public void setAttributes(Vector<String> attributes) {
		this.attributes = attributes;
	}

	public Vector<String> getAttributes() {
		checkData();
		return attributes;
	}

	public void setData(Vector<String> data) {
		this.data = data;
	}

	public Vector<String> getData() {
		checkData();
		return data;
	}

	/**
	 * Loads through the reader when either vector is still null. Readers fill absent values with
	 * empty vectors, so null always means not yet loaded. Any failure becomes a RuntimeException
	 * with a fixed message, and the cause is not attached.
	 */
	private void checkData() {
		try {
			if (attributes == null || data == null) {
				reader.populateRecord(this);
			}
		}
		catch(Exception e) {
			throw new RuntimeException("Shapefile is no longer available");
		}
	}

	/**
	 * Names and values are matched by position. Returns null when the name is not an attribute.
	 */
	public String getAttributeValue(String attr) {
		checkData();
		int index = attributes.indexOf(attr);
		if (index == -1) return null;
		return data.get(index);
	}

	/**
	 * No range check here: an index outside the data throws from Vector.get.
	 */
	public String getAttributeValue(int attributeIndex) {
		checkData();
		return data.get(attributeIndex);
	}

	public Element getEnvelope(Document doc) {
		Element element = doc.createElement("ENVELOPE");
		element.setAttribute("minx", String.valueOf(boundBox.x));
		element.setAttribute("miny", String.valueOf(boundBox.y));
		// Bounds are held as origin plus size, so the far corner is derived. For example, x 2 with
		// width 3 gives maxx 5.
		element.setAttribute("maxx", String.valueOf(boundBox.x + boundBox.width));
		element.setAttribute("maxy", String.valueOf(boundBox.y + boundBox.height));
		return element;
	}

	public Element getFields(Document doc) {
		// Does not call checkData, so the record must already be populated before this is used.
		return PointShapeRecord.getFields(doc, data, attributes);
	}

	/** Clear the shape data. Ensures that a shape will be populated on the
	 * next use. */
	public abstract void clearShape();
	
	/** 
	 * Checks if this shape is contained in the rectangle.
	 * @param rect The rectangle to test against.
	 * @return true if the shape is contained in the rectangle.
	 */
	public boolean isContainedIn(Rectangle2D rect) {
		// Tests the stored bounding box only, not the exact geometry. The whole box must lie
		// inside rect, edges included, so a box of zero width or height can be contained.
		return boundBox.getMinX() >= rect.getMinX() && boundBox.getMaxX() <= rect.getMaxX()
				&& boundBox.getMinY() >= rect.getMinY() && boundBox.getMaxY() <= rect.getMaxY();
	}

	/** Ensure that the shape has been imported and is in memory.
	 * Call this before using it.
	 * @throws IOException */
	public abstract void ensureRead() throws IOException;
	
	/** Ensure that the shape has been imported and is in memory, for use
	 * at the given spatial resolution.
	 * @param targetResolution the spatial resolution of the function calling
	 * this method.
	 * @throws IOException */
	public abstract void ensureRead(double targetResolution) throws IOException;
	
	/** 
	 * This calls ensureRead; on any exception it clears the shape and
	 * rethrows the exception wrapped in a RuntimeException.
	 */
	protected void ensureReadRuntime() {
		try {
			ensureRead();
		} catch (Exception e) {
			// Clearing before rethrowing makes the next call read again instead of using a partly
			// read shape.
			clearShape();
			throw new RuntimeException(e);
		}
	}
	
	/** 
	 * This calls ensureRead(double); on any exception it clears the shape and
	 * rethrows the exception wrapped in a RuntimeException.
	 */	
	protected void ensureReadRuntime(double targetResolution) {
		try {
			ensureRead(targetResolution);
		} catch (Exception e) {
			clearShape();
			throw new RuntimeException(e);
		}
	}
	
	/** Calculates the centroid of the bounding box. */
	@Override
	public Point2D getCentroid() {
		// Goes through getBounds rather than boundBox, so a subclass decides which bounds the
		// centroid uses.
		Rectangle2D bounds = getBounds();
		return new Point2D.Double(
				bounds.getX() + bounds.getWidth()/2,
				bounds.getY() + bounds.getHeight()/2);
	}
	
	/**
	 * Populates this record by asking the {@link IShapeFileReader} to do it.
	 * 
	 * @see IShapeFileReader#populateRecord(ShapeRecord)
	 * 
	 * @throws IOException
	 */
	protected void populateRecord() throws IOException {
		reader.populateRecord(this);
	}
}
