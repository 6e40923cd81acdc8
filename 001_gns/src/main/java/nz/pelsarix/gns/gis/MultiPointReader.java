/*
 * Reads multipoint records through the shared IShapeFileReader. getRecord finds a record's byte
 * offset, then reads its type and bounding box while holding the SHP lock, and returns a record
 * that is not yet populated. Rectangle queries go through the inherited scanFor. Point lookup
 * always returns null.
 */
package nz.pelsarix.gns.gis;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Vector;

import nz.pelsarix.gns.gis.IShapeFileReader.Component;

public class MultiPointReader extends BasicReader implements Reader, Scannable {
	
	/** serialVersionUID */
	private static final long serialVersionUID = 20070907L;

	@Override
	public ShapeRecord[] getRecordsBoundedBy(Rectangle2D rect) throws IOException {
		Vector<ShapeRecord> v = new Vector<ShapeRecord>();
		// With intersect false, only records whose bounding box lies wholly inside rect are added,
		// already populated.
		scanFor(rect,v,false,false);
		MultiPointShapeRecord[] records = new MultiPointShapeRecord[v.size()];
		records = v.toArray(records);
		return records;
	}
	@Override
	public ShapeRecord[] getRecordsIntersectedBy(Rectangle2D rect) throws IOException {
		return getRecordsIntersectedBy(rect, false);
	}
	
	public MultiPointReader(IShapeFileReader reader) {
		super(reader);
	}

	@Override
	public MultiPointShapeRecord getRecordAtIndex(int index) throws IOException {
		return getRecord(index);
	}

	@Override
	public MultiPointShapeRecord getRecord(int index) throws IOException {
		int fileOffset = reader.getRecordOffset(index);

		synchronized(reader.getLock(Component.SHP)) { 
			// Skips the 8-byte record header. Holding the lock keeps other threads from moving the
			// position between this seek and the reads.
			reader.position(Component.SHP,fileOffset + 8);
			int type = reader.readLEInt(Component.SHP);
			
			// Any other type, null shapes included, throws.
			if (type!=ShapeFileReader.MULTIPOINT_SHAPE) throw new RuntimeException("Index "+index+": shape is not a valid type ("+type+") for this shapefile (nulls not supported at this time)");
			
			double xMin = reader.readLEDouble(Component.SHP), yMin = reader.readLEDouble(Component.SHP);
			// Java evaluates arguments left to right, so the reads come in file order xmin, ymin,
			// xmax, ymax. For example, xmin 2 and xmax 5 give width 3.
			Rectangle2D.Double boundBox = new Rectangle2D.Double(xMin,yMin,
					reader.readLEDouble(Component.SHP)-xMin,
					reader.readLEDouble(Component.SHP)-yMin);
			
			return new MultiPointShapeRecord(boundBox, index, reader);
		}
	}

	@Override
	public ShapeRecord getRecordAtPoint(Point2D pt) throws IOException {
		return null;
	}

	@Override
	public void setCaching(boolean flag) {
		//Caching is not supported by this reader.
	}
}
