package nz.pelsarix.gns.gis;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Class to read polygon records from a shapefile.
 * <p>All the records are the same type of shape</p>
 **/
public class PolygonReader extends BasicReader implements Reader, Scannable {
	private static final long serialVersionUID = 20070907L;
	private HashMap<Integer,PolygonShapeRecord> cache;

	/**
	 * Called from the shapefile object to get a polygon at a certain index
	 *
	 * @param index       in sequence
	 * @return a Polygon shape
	 **/
	public ShapeRecord getRecord(int index) throws IOException {

		int fileOffset = reader.getRecordOffset(index);
				
		PolygonShapeRecord record;
		// Position and reads share one stream, so the lock keeps another thread from moving it
		// between them.
		synchronized (reader.getLock(IShapeFileReader.Component.SHP)) {
			// skip the 8 byte record header
			reader.position(IShapeFileReader.Component.SHP, fileOffset + 8);
			int type = reader.readLEInt(IShapeFileReader.Component.SHP);
			// Any other type, null shapes included, fails with an unchecked exception.
			if (type != ShapeFileReader.POLYGON_SHAPE)
				throw new RuntimeException(
						"Shape is not a valid type for this shapefile (nulls not supported at this time)");

			double[] boundBoxData = reader.readLEDoubles(IShapeFileReader.Component.SHP,4);
			// The header stores xmin, ymin, xmax, ymax, so bounds 2, 3, 10, 7 give width 8 and
			// height 4.
			Rectangle2D.Double boundBox = new Rectangle2D.Double(boundBoxData[0], boundBoxData[1], boundBoxData[2] - boundBoxData[0],
					boundBoxData[3] - boundBoxData[1]);
			record = new PolygonShapeRecord(boundBox, index, reader);
		}
		return record;
	}


    /**
     * Called from the shapefile object to get polygons that are bounded by a rectangle
     *
     * @param rect 		the bounding box
     * @return polygons as an array
     */
    public ShapeRecord[] getRecordsBoundedBy(Rectangle2D rect) throws IOException {
        Vector<ShapeRecord> v = new Vector<ShapeRecord>();
        scanFor(rect, v, false, false);
        PolygonShapeRecord[] records = new PolygonShapeRecord[v.size()];
        records=v.toArray(records);
        return records;
    }
    
    private PolygonShapeRecord scanFor(Point2D pt) throws IOException {
    	Rectangle2D extent=getExtent();
    	// A point outside the file extent cannot be in any record.
    	if (!extent.contains(pt)) {
    		return null;
    	}
    	
    	// Keep the file open for the whole scan so each record read does not reopen it; the
    	// previous setting is restored in finally, even when a read throws.
    	boolean wasClose=reader.isCloseWhenNotInUse();
    	reader.setCloseWhenNotInUse(false);
    	try {
    		if (reader.hasFileIndex()) {
    			// The index gives only candidates, so containment is still tested on each one.
    			List<Integer> recordIndices = reader.getIndex().getPossibleMatches(pt);
    			for (Integer recordIndex : recordIndices) {
    				int index = recordIndex.intValue();
    				PolygonShapeRecord p = getRecordAtIndex(index);        		
    				if (p.contains(pt)) {
    					// Only the first containing polygon is populated and returned.
    					reader.populateRecord(p);
    					return p;
    				}
    			}	
    		} else {
    			Iterator<ShapeRecord> points=getAllRecords();
    			while (points.hasNext()) {
    				PolygonShapeRecord p = (PolygonShapeRecord)points.next();
    				if (p.contains(pt)) {
    					reader.populateRecord(p);
    					// Leaving before the end, so release the iterator's hold here.
    					reader.checkClose();
    					return p;
    				}
    			}
    		}
    	} finally {
    		reader.setCloseWhenNotInUse(wasClose);
    	}

        return null;
    }
    
    /**
     * Called from the shapefile object to get polygons that are intersected (even partially) by a rectangle
     *
     * @param rect 		the rectangle
     * @return polygons as an array
     */
    public ShapeRecord[] getRecordsIntersectedBy(Rectangle2D rect) throws IOException {
        return getRecordsIntersectedBy(rect, false);
    }
    
    /*
     * Use this to make one of these PolygonReaders
     */
	public PolygonReader(IShapeFileReader reader) {
		super(reader);
	}

	/**
	 * @param index the index of the polygon to return
	 */
	public PolygonShapeRecord getRecordAtIndex(int index) throws IOException {
		PolygonShapeRecord record = (cache!=null?cache.get(index):null);
		if (record==null) {
			record=(PolygonShapeRecord) getRecord(index);
			if (cache!=null) {
				cache.put(index, record);
			}
		}
		return record;
	}

	public ShapeRecord getRecordAtPoint(Point2D pt) throws IOException {
		return scanFor(pt); 
	}
	
	public void setCaching(boolean flag) {
		if (!flag) {
			cache=null;
		} else {
			// Turning caching on again replaces the map, dropping earlier entries.
			cache=new HashMap<Integer,PolygonShapeRecord>();			
		}
	}
	
}
