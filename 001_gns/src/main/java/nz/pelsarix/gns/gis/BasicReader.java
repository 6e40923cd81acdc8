package nz.pelsarix.gns.gis;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import nz.pelsarix.gns.gis.IShapeFileReader.Component;

/**
 * Shared scanning for readers over one IShapeFileReader. Subclasses supply how the record at a row
 * index is built.
 */
public abstract class BasicReader implements Reader, Scannable {
	
	private static final long serialVersionUID = -7173645542117904826L;
	protected IShapeFileReader reader;
	
	public BasicReader(IShapeFileReader reader) {
		this.reader = reader;
	}
	
	/** Gets the minimum bounding rectangle of all the Points/Polygons.
	 * @throws IOException */
	@Override
	public Rectangle2D.Double getExtent() throws IOException {
		Rectangle2D.Double extent = null;
		// The position and the four reads are done under the SHP lock so another thread cannot
		// move the position in between.
		synchronized(reader.getLock(Component.SHP)) {
			reader.position(Component.SHP,36);
			double xmin = reader.readLEDouble(Component.SHP),
					ymin = reader.readLEDouble(Component.SHP),
					xmax = reader.readLEDouble(Component.SHP),
					ymax = reader.readLEDouble(Component.SHP);
			
			// The header stores corners, which are converted to a size. For example, xmin 1 and
			// xmax 4 give width 3.
			extent = new Rectangle2D.Double(xmin, ymin, xmax - xmin, ymax - ymin);
		}
		
		return extent;
	}
		
	/** Read the record at a particular index. The index is the index
	 * in the original file, or in other words the row index.
	 * 
	 * <p>
	 * The returned record is not yet populated. To load it, the
	 * {@link IShapeFileReader#populateRecord(ShapeRecord)} method must be called.
	 * 
	 * @param index the row index.
	 * @return the record at that index.
	 * @throws IOException */
	public abstract ShapeRecord getRecord(int index) throws IOException;
	
	@Override
	public Iterable<ShapeRecord> getRecordsBoundedByIterator(Rectangle2D rect) throws IOException {
		return new ShapeScanIterable(this,rect,false,false);
	}

	@Override
	public Iterable<ShapeRecord> getRecordsIntersectedByIterator(Rectangle2D rect) throws IOException {
		return getRecordsIntersectedByIterator(rect,false);
	}
	
	public Iterable<ShapeRecord> getRecordsIntersectedByIterator(Rectangle2D rect, boolean quick) throws IOException {
		return new ShapeScanIterable(this,rect,true,quick);
	}
	
	/**
	 * Adds matching records, populated, to v. With intersect false, the bounding box must be fully
	 * inside rect. The scan holds the files open itself, so it also works on its own thread after
	 * the call that made it has returned. The close-when-not-in-use setting is restored, and the
	 * hold released, in finally even when a read fails.
	 */
	public void scanFor(Rectangle2D rect, List<ShapeRecord> v, boolean intersect, boolean quick) throws IOException {
		reader.checkOpen();
		boolean wasClose = reader.isCloseWhenNotInUse(); 
		
		//Keep the files open during the scan because it is very
		//inefficient to open and close them.
		reader.setCloseWhenNotInUse(false);
		
		try {
			Rectangle2D extent = getExtent();
			
			//Nothing can match outside the extent of the file, which may have no width or height.
			if(!PolyLineShapeRecord.intersects(rect, extent)) return;
			
			//use the spatial index if present
			if (reader.hasFileIndex()) {
				ArrayList<Integer> possibleMatches = new ArrayList<Integer>();
				reader.getIndex().getPossibleMatches(rect,possibleMatches);
				//now loop over the possible matches
				for(Integer index: possibleMatches) {
					// Index results are only candidates; each is tested again below.
					ShapeRecord p = getRecordAtIndex(index);
					
					// Grouping is (intersect and (quick box test or exact test)) or (not intersect
					// and contained). Quick only skips the exact test when the box test passes.
					if (intersect && (quick && PolyLineShapeRecord.intersects(p.getBounds2D(), rect) || p.intersects(rect)) || !intersect && p.isContainedIn(rect)) {
						reader.populateRecord(p);
						v.add(p);
					}
				}
			} else {
				Iterator<ShapeRecord> points = getAllRecords();
				
				while(points.hasNext()) {
					ShapeRecord p = points.next();
					
					if (intersect && (quick && p.getBounds2D().intersects(rect) || p.intersects(rect)) || !intersect && p.isContainedIn(rect)) {
						reader.populateRecord(p);
						v.add(p);
					}
				}
			}
		} finally {
			reader.setCloseWhenNotInUse(wasClose);
			reader.checkClose();
		}

	}
	
	@Override
	public Iterator<ShapeRecord> getAllRecords() throws IOException {
		return new ShapeIterator(reader, this);
	}
	
	public ShapeRecord[] getRecordsIntersectedBy(Rectangle2D rect, boolean quick) throws IOException {
		//Collects the shapes which intersect the given rectangle.
		Vector<ShapeRecord> v = new Vector<ShapeRecord>();
		
		scanFor(rect,v,true,quick);
		
		return v.toArray(new ShapeRecord[v.size()]);
	}



		
}
