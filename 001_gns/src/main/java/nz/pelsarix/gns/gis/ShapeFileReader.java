package nz.pelsarix.gns.gis;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import nz.pelsarix.gns.endian.EndianUtils;
import nz.pelsarix.gns.gis.dbf.Field;

/**
 * Reads an ESRI shapefile set (.shp, .shx, .dbf), plus an optional spatial index, through
 * FileChannels. The channels are opened and closed around each call. A per-shape-type BasicReader
 * does the record decoding, while this class keeps the reference count and the shared read
 * buffers.
 */
public class ShapeFileReader implements Serializable, IShapeFileReader {
	private static final long serialVersionUID = 20071107L;

	//various type constants
	public static final int NULL_SHAPE = 0,
		POINT_SHAPE = 1,
		POLYLINE_SHAPE = 3,
		POLYGON_SHAPE = 5,
		MULTIPOINT_SHAPE = 8;
	
	private static final int SHAPE_NOT_SET = -1;
	
	
	/**
	 * Cached after the first getShapeCount; SHAPE_NOT_SET (-1) means the .shx header has not been
	 * read yet.
	 */
	private int shapeCount = SHAPE_NOT_SET;
	
	// shapefiles can't be (in their initial incarnation, at least)
	// serialized, so we make these transient as well.
	transient DBFReader dbfReader;
	transient FileChannel shxChannel;
	transient FileChannel shpChannel;
	
	
	/**
	 * When true, the channels are closed each time the hold count from checkOpen/checkClose drops
	 * to zero or below. Scans switch it off for their duration.
	 */
	boolean closeWhenNotInUse;
	
	
	protected String name;
	protected File dir;
	/**
	 * Chosen once, from the shape type in the .shp header, on the first open. It is kept across
	 * later close/open cycles.
	 */
	nz.pelsarix.gns.gis.BasicReader reader;
	// simple reference counter of current users of the open files
	private int vestedInterest;
	// the optional on-disk spatial index
	SpatialIndexFile index;
	
	private int type;
	private File shpFile, shxFile, dbfFile;
	
	//objects to cache array allocation
	private transient ByteBuffer doubleBuffer, intBuffer;
	
	/**
	 * Looks for <name>.shp, .shx and .dbf in dir. Because name is set, physicalOpen also opens
	 * files by these paths.
	 */
	public ShapeFileReader(File dir, String name, boolean closeWhenNotInUse) {
		this.dir = dir;
		this.name = name;
		this.closeWhenNotInUse = closeWhenNotInUse;
		this.type = SHAPE_NOT_SET;
		this.shpFile = new File(dir, name + ".shp");
		this.shxFile = new File(dir, name + ".shx");
		this.dbfFile = new File(dir, name + ".dbf");
		this.vestedInterest = 0;
		try {
			// When no spatial index files exist, the constructor throws and index stays null.
			// Scans then fall back to reading every record.
			index = new SpatialIndexFile(this);
		} catch (Exception e) {
			//don't need to print stack - this is the normal case
		}
		setup();
	}
	
	/**
	 * The buffers and channels are transient, so they are null after deserialization. setup
	 * recreates the buffers, and the next checkOpen reopens the channels because isOpen sees a
	 * null shpChannel.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException      
    {
        in.defaultReadObject();
        setup();
    }
	
	// ==========================================
	// Guts of the shape file handling - composite
	// classes for reading different types of shape records
	// =============================================================
	
	/** This class reads a point specific
	 * shape record. 
	 * 
	 *
	 */
	public class PointReader extends BasicReader implements Reader, Scannable{
		private static final long serialVersionUID = 20070907L;
		
		/** Gets a record from a given input stream.
		 * If the stream is bad or the shape is not a point, throws an exception. 
		 * @throws IOException on reading error
		 */
		public ShapeRecord getRecord(int index) throws IOException {
			int fileOffset = getRecordOffset(index);
			PointShapeRecord record;
			synchronized (reader.shpChannel) {
				// A record starts with an 8-byte header (record number, content length). The shape
				// type follows it as a little-endian int, then x and y.
				reader.shpChannel.position(fileOffset+8); //exclude file header and the oid from this
				int type = reader.readLEInt(reader.shpChannel);
				if (type != POINT_SHAPE) {
					throw new RuntimeException("Shape is not a valid type for this shapefile (nulls not supported at this time)");
				}
				// Java evaluates arguments left to right, so x is read before y. Reordering these
				// arguments would swap the coordinates.
				record = new PointShapeRecord(reader.readLEDouble(reader.shpChannel),reader.readLEDouble(reader.shpChannel), index, 
						ShapeFileReader.this);
			}
			return record;
		}
		
		public PointReader(ShapeFileReader reader) {
			super(reader);
		}
		
		public ShapeRecord[] getRecordsBoundedBy(Rectangle2D extent) throws IOException {
			Vector<ShapeRecord> v = new Vector<ShapeRecord>();
			scanFor(extent, v, false);
			PointShapeRecord[] records = new PointShapeRecord[v.size()];
			records = v.toArray(records);
			return records;
		}
		
		/**
		 * The intersects flag is not used here. A point matches only when the extent contains it.
		 */
		public void scanFor(Rectangle2D extent, final List<ShapeRecord> intoIt, boolean intersects) throws IOException {
			Rectangle2D fileExtent = getExtent();
			//get the coinciding section of the two extents
			if (!extent.intersects(fileExtent)) {
				return;
			}
			Iterator<ShapeRecord> points = getAllRecords();
			while (points.hasNext()) {
				PointShapeRecord p = (PointShapeRecord)points.next();
				if (extent.contains(p)) {
	    			reader.populateRecord(p);
					intoIt.add(p);
				}
			}
		}
		
		@Override
		public ShapeRecord[] getRecordsIntersectedBy(Rectangle2D region)
				throws IOException {
			return getRecordsBoundedBy(region);
		}

		@Override
		public ShapeRecord getRecordAtIndex(int index) throws IOException {
			return getRecord(index);
		}

		@Override
		public Iterator<ShapeRecord> getAllRecords() throws IOException {
			return new ShapeIterator(this);
		}

		@Override
		public ShapeRecord getRecordAtPoint(Point2D pt) {
			return null;
		}
	}
	
	/**
	 * Reads records of type Polygon from the shapefile set (shp, shx, dbf).
	 */
	public class PolygonReader extends BasicReader implements Reader, Scannable {
		private static final long serialVersionUID = 20070907L;
		
		/** Gets a record from a given input stream. If the stream is bad or the shape is not a polygon, throws an exception. 
		 * @throws IOException 
		 */
		public ShapeRecord getRecord(int index) throws IOException {
			int fileOffset = getRecordOffset(index);
			PolygonShapeRecord record;
			synchronized (reader.shpChannel) {
				reader.shpChannel.position(fileOffset+8); //exclude file header and the oid from this
				int type = reader.readLEInt(reader.shpChannel);
				if (type != POLYGON_SHAPE) {
					throw new RuntimeException("Shape is not a valid type for this shapefile (nulls not supported at this time)");
				}
				double xMin = reader.readLEDouble(reader.shpChannel);
				double yMin = reader.readLEDouble(reader.shpChannel);
				// The box is stored as xmin, ymin, xmax, ymax. Left-to-right argument evaluation
				// reads xmax before ymax, and the width and height are the differences, e.g. xmin
				// 2, xmax 5 gives width 3.
				Rectangle2D.Double boundBox = new Rectangle2D.Double(xMin, yMin,reader.readLEDouble(reader.shpChannel)-xMin, reader.readLEDouble(reader.shpChannel)-yMin);
				record = new PolygonShapeRecord(boundBox, index, reader);
			}
			return record;
		}
		
		public ShapeRecord[] getRecordsBoundedBy(Rectangle2D rect) throws IOException {
			Vector<ShapeRecord> v = new Vector<ShapeRecord>();
			scanFor(rect, v, false);
			PolygonShapeRecord[] records = new PolygonShapeRecord[v.size()];
			records = v.toArray(records);
			return records;
		}
		
		/**
		 * getExtent and the record reads here do not take a hold themselves. populateRecord and
		 * the iterator's end do, so auto-close is suspended to keep the channels open until the
		 * scan finishes. The saved value is restored in finally, even when a read fails.
		 */
		public void scanFor(Rectangle2D extent, final List<ShapeRecord> intoIt, boolean intersect) throws IOException {
			boolean wasClose = reader.closeWhenNotInUse;
			reader.closeWhenNotInUse = false;
			try {
				Rectangle2D fileExtent = getExtent();
				//get the coinciding section of the two extents
				if (!extent.intersects(fileExtent)) {
					reader.closeWhenNotInUse = wasClose;
					return;
				}
				// This refers to the enclosing reader's spatial index, not a field of BasicReader. The
				// index yields candidate record numbers only, so each candidate is still tested
				// exactly, by intersection or containment as the flag asks.
				if (index != null) {
					List<Integer> recordIndexes = index.getPossibleMatches(extent);
					// The loop variable shadows the index field only inside the loop.
					for (int index : recordIndexes) {
						PolygonShapeRecord p = getRecordAtIndex(index);
						if ((intersect && p.intersects(extent)) || (!intersect && p.isContainedIn(extent))) {
			    			reader.populateRecord(p);
							intoIt.add(p);
						}	
					}
				} else {
					Iterator<ShapeRecord> points = getAllRecords();
					while (points.hasNext()) {
						PolygonShapeRecord p = (PolygonShapeRecord)points.next();
						if ((intersect && p.intersects(extent)) || (!intersect && p.isContainedIn(extent))) {
							reader.populateRecord(p);
							intoIt.add(p);
						}
					}
				}
			} finally {
				reader.closeWhenNotInUse = wasClose;
			}
		}
		
		/**
		 * Returns the first polygon containing the point, or null when none does or the point lies
		 * outside the file extent. The finally block restores auto-close even when a read throws.
		 */
		private PolygonShapeRecord scanFor(Point2D point) throws IOException {
			boolean wasClose = reader.closeWhenNotInUse;
			reader.closeWhenNotInUse = false;
				Rectangle2D extent = getExtent();
				//get the coinciding section of the two extents
				if (!extent.contains(point)) {
					reader.closeWhenNotInUse = wasClose;
					return null;
				}
			try {
				if (index != null) {
					List<Integer> recordIndexes = index.getPossibleMatches(point);
					for (int index : recordIndexes) {
						PolygonShapeRecord p = getRecordAtIndex(index);
						if (p.contains(point)) {
			    			reader.populateRecord(p);
			    			return p;
						}	
					}
				} else {
					Iterator<ShapeRecord> points = getAllRecords();
					while (points.hasNext()) {
						PolygonShapeRecord p = (PolygonShapeRecord)points.next();
						if (p.contains(point)) {
							reader.populateRecord(p);
							return p;
						}
					}
				}
			} finally {
				reader.closeWhenNotInUse = wasClose;
			}
			return null;
		}
		
		
		@Override
		public ShapeRecord[] getRecordsIntersectedBy(Rectangle2D region)
				throws IOException {
			Vector<ShapeRecord> v = new Vector<ShapeRecord>();
			scanFor(region, v, true);
			return v.toArray(new PolygonShapeRecord[v.size()]);
		}

		@Override
		public PolygonShapeRecord getRecordAtIndex(int index) throws IOException {
			return (PolygonShapeRecord) getRecord(index);
		}

		@Override
		public Iterator<ShapeRecord> getAllRecords() throws IOException {
			return new ShapeIterator(this);
		}

		@Override
		public ShapeRecord getRecordAtPoint(Point2D pt) throws IOException {
			return scanFor(pt);
		}
		
		public PolygonReader(ShapeFileReader reader) {
			super(reader);
		}
	}
	
	public class PolyLineReader extends BasicReader implements Reader, Scannable {
		private static final long serialVersionUID = 20070907L;
		
		/** Gets a record from a given input stream. If the stream is bad or the shape is not a polyline, throws an exception. 
		 * @throws IOException 
		 */
		public ShapeRecord getRecord(int index) throws IOException {
			int fileOffset = getRecordOffset(index);
			PolyLineShapeRecord record;
			synchronized (reader.shpChannel) {
				reader.shpChannel.position(fileOffset+8); //exclude file header and the oid from this
				// Unlike the point and polygon readers, the message carries the record index and
				// the type actually found.
				int type = reader.readLEInt(reader.shpChannel);
				if (type != POLYLINE_SHAPE) {
					throw new RuntimeException("Index "+index+": shape is not a valid type ("+ type+") for this shapefile (nulls not supported at this time)");
				}
				double xMin = reader.readLEDouble(reader.shpChannel);
				double yMin = reader.readLEDouble(reader.shpChannel);
				Rectangle2D.Double boundBox = new Rectangle2D.Double(xMin, yMin,reader.readLEDouble(reader.shpChannel)-xMin, reader.readLEDouble(reader.shpChannel)-yMin);
				record = new PolyLineShapeRecord(boundBox, index, reader);
			}
			return record;
		}
		
		public ShapeRecord[] getRecordsBoundedBy(Rectangle2D rect) throws IOException {
			Vector<ShapeRecord> v = new Vector<ShapeRecord>();
			scanFor(rect, v, false);
			PolyLineShapeRecord[] records = new PolyLineShapeRecord[v.size()];
			records = v.toArray(records);
			return records;
		}
		
		public void scanFor(Rectangle2D extent, final List<ShapeRecord> intoIt, boolean intersects) throws IOException {
			boolean wasClose = reader.closeWhenNotInUse;
			reader.closeWhenNotInUse = false;
			try {
				Rectangle2D fileExtent = getExtent();
				//get the coinciding section of the two extents
				if (!extent.intersects(fileExtent)) {
					reader.closeWhenNotInUse = wasClose;
					return;
				}
				Iterator<ShapeRecord> points = getAllRecords();
				while (points.hasNext()) {
					PolyLineShapeRecord p = (PolyLineShapeRecord)points.next();
					if ((intersects && p.intersects(extent)) || (!intersects && p.isContainedIn(extent))) {
						reader.populateRecord(p);
						intoIt.add(p);
					}
				}
			} finally {
				reader.closeWhenNotInUse = wasClose;
			}
		}
		
		@Override
		public ShapeRecord[] getRecordsIntersectedBy(Rectangle2D region)
				throws IOException {
			Vector<ShapeRecord> v = new Vector<ShapeRecord>();
			scanFor(region, v, true);
			PolyLineShapeRecord[] records = new PolyLineShapeRecord[v.size()];
			records = v.toArray(records);
			return records;
		}

		@Override
		public ShapeRecord getRecordAtIndex(int index) throws IOException {
			return getRecord(index);
		}

		@Override
		public Iterator<ShapeRecord> getAllRecords() throws IOException {
			return new ShapeIterator(this);
		}
		
		public PolyLineReader(ShapeFileReader reader) {
			super(reader);
		}

		@Override
		public ShapeRecord getRecordAtPoint(Point2D pt) {
			return null;
		}
	}
	
	/**
	 * Every query on this reader returns null or adds nothing. Multipoint files open without error
	 * but yield no records.
	 */
	public class MultiPointReader extends BasicReader implements Reader, Scannable {
		private static final long serialVersionUID = 20070907L;
		
		@Override
		public ShapeRecord[] getRecordsBoundedBy(Rectangle2D boundingRect)
				throws IOException {
			return null;
		}

		@Override
		public void scanFor(Rectangle2D region, List<ShapeRecord> intoIt,
				boolean intersect) throws IOException {
		}

		@Override
		public ShapeRecord[] getRecordsIntersectedBy(Rectangle2D intersects)
				throws IOException {
			return null;
		}
		
		@Override
		public Iterator<ShapeRecord> getAllRecords() throws IOException {
			return null;
		}
		
		public MultiPointReader(ShapeFileReader reader) {
			super(reader);
		}

		@Override
		public ShapeRecord getRecordAtIndex(int index) {
			return null;
		}

		@Override
		public ShapeRecord getRecord(int i) throws IOException {
			return null;
		}


		public ShapeRecord getRecordAtPoint(Rectangle2D.Double pt) {
			return null;
		}



		@Override
		public ShapeRecord getRecordAtPoint(Point2D pt) throws IOException {
			return null;
		}

		@Override
		public Iterable<ShapeRecord> getRecordsBoundedByIterator(
				Rectangle2D rect) throws IOException {
			return null;
		}

		@Override
		public Iterable<ShapeRecord> getRecordsIntersectedByIterator(
				Rectangle2D region) throws IOException {
			return null;
		}

	}

	
	/** Creates a new shape file from three files (shp, shx, dbf)
	 * and defines whether this will close the files when complete
	 * @param shp
	 * @param shx
	 * @param dbf
	 * @param closeWhenNotInUse
	 */
	public ShapeFileReader(File shp, File shx, File dbf, boolean closeWhenNotInUse) {
		this.shpFile = shp;
		this.shxFile = shx;
		this.dbfFile = dbf;
		this.closeWhenNotInUse = closeWhenNotInUse;
		this.type = SHAPE_NOT_SET;
		this.vestedInterest = 0;
		setup();
	}
	
	/** Creates a new shape file from five files (shp, shx, dbf, sxf and sxx)
	 * and defines whether this will close the files when complete
	 * @param shp
	 * @param shx
	 * @param dbf
	 * @param sxf
	 * @param sxx
	 * @param closeWhenNotInUse
	 */
	public ShapeFileReader(File shp, File shx, File dbf, File sxf, File sxx, boolean closeWhenNotInUse) throws IOException {
		// The spatial index is built from the two given files. Any IOException from it propagates
		// instead of being ignored.
		this(shp, shx, dbf, closeWhenNotInUse);
		this.index = new SpatialIndexFile(sxf, sxx);
		setup();
	}
	
	/** Creates a new instance of shapefilereader (but not with any concern for the fact that it
	 * should have the same vested interest as the original...)
	 * @param basedOn
	 * @throws IOException
	 */
	public ShapeFileReader(ShapeFileReader basedOn) throws IOException {
		this(basedOn.shpFile, basedOn.shxFile, basedOn.dbfFile, basedOn.closeWhenNotInUse);
		// The copy gets its own SpatialIndexFile and channels, and its hold count starts at zero.
		this.index = basedOn.index == null ? null : new SpatialIndexFile(basedOn.index);
		setup();
	}
	
	/* startup stuff
	 */
	private void setup() {
		// These buffers are shared by every read helper. The helpers are synchronized on this so
		// that concurrent reads do not interleave in them.
		doubleBuffer = ByteBuffer.allocate(8);
		intBuffer = ByteBuffer.allocate(4);
	}
	
	
	/** Gets all the shapes bound within the specified region.
	 * 
	 * @param region
	 * @return
	 * @throws IOException
	 */
	public ShapeRecord[] getRecordsBoundedBy(Rectangle2D region) throws IOException {
		checkOpen();
		ShapeRecord[] records = reader.getRecordsBoundedBy(region);
		checkClose();
		return records;
	}
	
	public ShapeRecord getRecordsAtIndex(int index) throws IOException {
		checkOpen();
		ShapeRecord record = reader.getRecordAtIndex(index);
		checkClose();
		return record;
	}
	
	/** Checks all records to see whether the value
	 * of the field is, for example:
	 *  areaName == "chch"
	 *  
	 * @param fieldName the field name to query
	 * @param value the value to seek
	 * @param precise whether the test should look for
	 * equality or containment. If true, the value
	 * must match exactly, otherwise the query string
	 * need only be part of the attribute.
	 * @return an array of ShapeRecords matching the specified condition
	 * @throws IOException 
	 */
	public ShapeRecord[] search(String fieldName, String value, boolean precise) throws IOException {
		checkOpen();
		try {
			// An unknown field name gives -1 and is rejected here, before any search.
			int field = dbfReader.getFieldIndex(fieldName);
			if (field == -1) {
				throw new IllegalArgumentException("Not a valid field name");
			}
			int[] result = dbfReader.search(field, value, precise);
			ShapeRecord[] records = new ShapeRecord[result.length];
			for(int i=0; i< result.length; i++) {
				// The hold taken above keeps the files open while each hit is fetched.
				records[i] = getRecordsAtIndex(result[i]);
			}
			return records;
		} finally {
			checkClose();
		}
	}
	
	/**
	 * check to see whether this module is still being used; if not, close it.
	 */
	public void checkClose() {
		// The count may go below zero when releases outnumber holds. Closing happens at zero or
		// below, so callers must pair every checkOpen with one checkClose.
		vestedInterest--;
		if (closeWhenNotInUse && vestedInterest <= 0) {
			close();
		}
	}
	
	/**
	 * Indicates that the handle is being held.
	 * 
	 * @throws IOException
	 */
	public void checkOpen() throws IOException {
		vestedInterest++;
		if (!isOpen()) {
			open();
		}
	}
	
	/**
	 * The hold taken here (which opens the files and picks the reader) is released before
	 * returning. The returned iterator takes its own in its constructor and releases it when
	 * hasNext first returns false.
	 */
	public Iterator<ShapeRecord> getAllRecords() throws IOException {
		checkOpen();
		try {
			return reader.getAllRecords();
		} finally {
			checkClose();
		}
	}
	
	/**
	 * Generates an indexed tree of all records in the file.
	 * 
	 * @return a spatial index which can be used to store all the records
	 * @throws IOException
	 */
	public SpatialIndex getRecordsIndexed() throws IOException {
		return new SpatialIndex(getAllRecords());
	}
	
	public ShapeRecord[] getRecordsIntersectedBy(Rectangle2D region) throws IOException {
		checkOpen();
		ShapeRecord[] records = reader.getRecordsIntersectedBy(region);
		checkClose();
		return records;
	}
	
	/** Gets all shapes logically intersected by the specified region.
	 * 
	 * @param region
	 * @return
	 * @throws IOException
	 */
	public Iterable<ShapeRecord> getRecordsIntersectedByIterator(Rectangle2D region) throws IOException {
		return getRecordsIntersectedByIterator(region, false);
	}
	
	/** Gets all shapes logically intersected by the specified region.
	 * 
	 * @param region
	 * @param quick flag passed on to the underlying reader
	 * @return
	 * @throws IOException
	 */
	public Iterable<ShapeRecord> getRecordsIntersectedByIterator(Rectangle2D region, boolean quick) throws IOException {
		checkOpen();
		try {
			return reader.getRecordsIntersectedByIterator(region, quick);
		} finally {
			checkClose();
		}
	}
	
	/** Gets all shapes bound within the specified region.
	 * 
	 * @param region
	 * @return
	 * @throws IOException
	 */
	public Iterable<ShapeRecord> getRecordsBoundedByIterable(Rectangle2D region) throws IOException {
		checkOpen();
		try {
			return reader.getRecordsBoundedByIterator(region);
		} finally {
			checkClose();
		}
	}
	
	/** Completes the shape record by populating the relevant fields
	 * from the attributes extracted from the dbf file alongside it.
	 * @param shp
	 * @throws IOException
	 */
	public void populateRecord(ShapeRecord shp) throws IOException {
		checkOpen();
		int index = shp.getIndex();
		shp.setAttributes(dbfReader.getFieldNames());
		shp.setData(dbfReader.getData(index));
		checkClose();
	}
	
	public Rectangle2D.Double getExtent() throws IOException {
		checkOpen();
		Rectangle2D.Double extent = reader.getExtent();
		checkClose();
		return extent;
	}
	
	public void close() {
		if (!isOpen()) {
			return;
		}
		try {
			physicalClose();
		} catch (IOException ioe) {
		}
		// The channels are set to null so that isOpen reports closed and the next checkOpen
		// reopens. An IOException while closing is dropped.
		shxChannel = null;
		shpChannel = null;
		dbfReader = null;
		if (index != null) {
			index.close();
		}
	}
	
	protected void physicalClose() throws IOException {
		shpChannel.close();
		shxChannel.close();
		dbfReader.close();
	}
	
	/**
	 * Each channel is freshly opened at position 0, so confirmFileType reads the file code from
	 * the start. It must run before seeking to the type at byte 32.
	 */
	private void open() throws IOException {
		physicalOpen();
		// A file that is not accepted is closed again, so the reader does not count as open.
		try {
			confirmFileType(shpChannel);
			confirmFileType(shxChannel);
			if (reader == null) {
				shpChannel.position(32);
				type = readLEInt(shpChannel);
				switch(type) {
					case POINT_SHAPE:
						reader = new nz.pelsarix.gns.gis.PointReader(this);
						break;
					case POLYLINE_SHAPE:
						reader = new nz.pelsarix.gns.gis.PolyLineReader(this);
						break;
					case POLYGON_SHAPE:
						reader = new nz.pelsarix.gns.gis.PolygonReader(this);
						break;
					case MULTIPOINT_SHAPE:
						reader = new nz.pelsarix.gns.gis.MultiPointReader(this);
						break;
					default:
						// Any other type code, including the Z and M variants, stops the open here.
						throw new IllegalArgumentException("Does not yet support Z and M types");
				}
			}
		} catch (IOException | RuntimeException e) {
			close();
			throw e;
		}
		if (index != null) {
			index.open();
		}
	}
	
	/** Does the actual opening of the files.
	 * @throws IOException
	 */
	protected void physicalOpen() throws IOException {
		if (name != null) {
			shpChannel = new FileInputStream(new File(dir, name + ".shp")).getChannel();
			shxChannel = new FileInputStream(new File(dir, name + ".shx")).getChannel();
			dbfReader = new DBFReader(new FileInputStream(new File(dir, name + ".dbf")).getChannel());
		}
		else {
			shpChannel = new FileInputStream(shpFile).getChannel();
			shxChannel = new FileInputStream(shxFile).getChannel();
			dbfReader = new DBFReader(new FileInputStream(dbfFile).getChannel());
		}
	}
	
	private void confirmFileType(FileChannel channel) throws IOException {
		int chk = readBEInt(channel);
		// Both .shp and .shx begin with the big-endian file code 9994.
		if (chk != 9994) {
			throw new FileFormatException("Not a shape file");
		}
	}
	
	/**
	 * The .shx offsets and the header file code and length are big-endian. The shape type,
	 * coordinates and bounding boxes are little-endian.
	 */
	synchronized int readBEInt(FileChannel channel) throws IOException {
		intBuffer.rewind();
		channel.read(intBuffer);
		intBuffer.rewind();
		return intBuffer.getInt();
	}
	
	synchronized int readLEInt(FileChannel channel) throws IOException {
		intBuffer.rewind();
		channel.read(intBuffer);
		intBuffer.rewind();
		return EndianUtils.getIntLE(intBuffer.array());
	}
	
	synchronized double readLEDouble(FileChannel channel) throws IOException {
		doubleBuffer.rewind();
		channel.read(doubleBuffer);
		doubleBuffer.rewind();
		return EndianUtils.getDoubleLE(doubleBuffer.array());
	}
	
	/**
	 * A fresh buffer is allocated per call, sized number*4 bytes. The values are decoded in order
	 * from byte offsets 0, 4, 8 and so on.
	 */
	synchronized int[] readLEInts(FileChannel channel, int number) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(number*4);
		channel.read(buffer);
		buffer.rewind();
		int[] result = new int[number];
		byte[] array = buffer.array();
		for (int i=0;i<number;i++) {
			result[i] = EndianUtils.getIntLE(array, i*4);
		}
		return result;
	}
	
	synchronized double[] readLEDoubles(FileChannel channel, int number) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(number*8);
		channel.read(buffer);
		buffer.rewind();
		double[] result = new double[number];
		byte[] array = buffer.array();
		for (int i=0;i<number;i++) {
			result[i] = EndianUtils.getDoubleLE(array, i*8);
		}
		return result;
	}
	
	private boolean isOpen() {
		//test to see if one channel is open
		return shpChannel != null;
	}
	
	public int getShapeCount() throws IOException {
		checkOpen();
		if (shapeCount == SHAPE_NOT_SET) {
			// The file length at byte 24 is in 16-bit words and includes the 50-word header. Each
			// index entry is 4 words. Example: length 90 gives (90-50)/4 = 10 shapes.
			synchronized(shxChannel) {
				shxChannel.position(24);
				int size = readBEInt(shxChannel);
				size -= 50; //subtract the header size to get just the index and I guess the spacer too.
				shapeCount = size/4;
			}
		}
		checkClose();
		return shapeCount;
	}
	
	// returns whether the shape files can be opened and read
	public boolean checkExists() {
		// Any failure to open or read the header counts as absent. When it succeeds, the hold is
		// released again by getExtent.
		try {
			getExtent();
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/** Scannable objects provide a
	 * "scanFor" method which can be used
	 * to find shapes matching specific
	 * criteria.
	 * 
	 *
	 */
	public interface Scannable {
		void scanFor(Rectangle2D region, final List<ShapeRecord> intoIt, boolean intersects) throws IOException;
	}
	
	public interface Reader extends Serializable {
		ShapeRecord[] getRecordsBoundedBy(Rectangle2D region) throws IOException;
		Iterable<ShapeRecord> getRecordsBoundedByIterator(Rectangle2D region) throws IOException;
		ShapeRecord[] getRecordsIntersectedBy(Rectangle2D region) throws IOException;
		Iterable<ShapeRecord> getRecordsIntersectedByIterator(Rectangle2D region) throws IOException;
		Iterator<ShapeRecord> getAllRecords() throws IOException;
		Rectangle2D.Double getExtent() throws IOException;
		ShapeRecord getRecordAtIndex(int index) throws IOException;
		ShapeRecord getRecordAtPoint(Point2D pt) throws IOException;
	}
	
	public abstract static class BasicReader implements Reader, Scannable {
		protected ShapeFileReader reader;
		
		/**
		 * The file bounding box is four little-endian doubles at byte 36. This does not take a
		 * hold, so the channels must already be open.
		 */
		public Rectangle2D.Double getExtent() throws IOException {
			Rectangle2D.Double extent = null;
			synchronized (reader.shpChannel) {
				reader.shpChannel.position(36);
				double xmin = reader.readLEDouble(reader.shpChannel);
				double ymin = reader.readLEDouble(reader.shpChannel);
				double xmax = reader.readLEDouble(reader.shpChannel);
				double ymax = reader.readLEDouble(reader.shpChannel);
				extent = new Rectangle2D.Double(xmin,ymin,xmax-xmin,ymax-ymin);
			}
			return extent;
		}
		
		public BasicReader(ShapeFileReader reader) {
			this.reader = reader;
		}

		/**
		 * The .shx has a 100-byte header, then 8 bytes per record. The stored offset is in 16-bit
		 * words. Example: index 3 is read at byte 124, and a stored 50 means byte 100 in the .shp.
		 */
		int getRecordOffset(int index) throws IOException {
			int offset = 0;
			synchronized(reader.shxChannel) {
				// Position and read stay inside one block on the channel, so no other thread can
				// move the channel between them.
				reader.shxChannel.position(100+(index*8));
				offset = reader.readBEInt(reader.shxChannel)*2;
			}
			return offset;
		}
		
		public abstract ShapeRecord getRecord(int index) throws IOException; 
		
		public Iterable<ShapeRecord> getRecordsBoundedByIterator(Rectangle2D region) throws IOException {
			return new ShapeScanIterable(this, region, false);
		}
		
		public Iterable<ShapeRecord> getRecordsIntersectedByIterator(Rectangle2D region) throws IOException {
			return new ShapeScanIterable(this, region, true);
		}
	}

	// ==========================================
	// Guts of the shape scanning - each scan iterator runs its own
	// reader thread; the simple iterator reads records one by one
	// =============================================================
	
	
	public class ShapeIterator implements Iterator<ShapeRecord> {
		private int index;
		private BasicReader reader;
		
		public ShapeIterator(BasicReader reader) {
			this.reader = reader;
			try {
				reader.reader.checkOpen();			
			} catch (IOException e) {
			}
			// Starts at -1 so the first next() reads record 0.
			index = -1;
		}

		public boolean hasNext() {
			try {
				// Every call that returns false releases one hold on the outer reader.
				boolean hasNext = (index < reader.reader.getShapeCount()-1);
				if (!hasNext) {
					//close as well
					checkClose();
				}
				return hasNext;
			} catch (IOException e) {
				// A read error is not the end of the data, so it reaches the caller.
				throw new UncheckedIOException(e);
			}
		}

		public ShapeRecord next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			index++;
			try {
				return reader.getRecord(index);
			} catch (IOException e) {
				throw new NoSuchElementException();
			}
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	public static class ShapeScanIterable implements Iterable<ShapeRecord> {
		private Scannable source;
		private Rectangle2D extent;
		private boolean intersects; 
		
		public ShapeScanIterable(Scannable source, Rectangle2D region, boolean intersects) {
			this.source = source;
			extent = region;
			this.intersects = intersects;
		}


		public Iterator<ShapeRecord> iterator() {
			return new ShapeScanIterator(source, extent, intersects);
		}
	}
	
	public List<Field> getAttributeDefinitions() throws IOException {
		checkOpen();
		try {
			return dbfReader.getFieldsForWriter();
		} finally {
			checkClose();
		}
	}
	
	public int getAttributeIndex(String name) throws IOException {
		List<Field> fields = getAttributeDefinitions();
		for (int i=0;i<fields.size();i++) {
			if (fields.get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}
	
	public static class ShapeScanIterator implements Iterator<ShapeRecord>, Runnable {
		private Scannable source;
		private LinkedList<ShapeRecord> queue;
		private Thread readThread;
		private Rectangle2D extent;
		private boolean intersect;
		/** The read error that ended the scan, if one did. */
		private IOException error;
		
		/**
		 * The scan runs on its own thread, which starts right away and appends matches to the
		 * queue while the caller consumes them.
		 */
		public ShapeScanIterator(Scannable source, Rectangle2D extent, boolean intersect) {
			this.source = source;
			// Synchronized, because the scan thread adds records while the caller removes them.
			queue = new SynchronizedLinkedList<ShapeRecord>();
			readThread = new Thread(this);
			this.extent = extent;
			this.intersect = intersect;
			readThread.start();
		}
		
		/**
		 * Polls every 100 ms until a record is queued or the scan thread has ended. The queue is
		 * checked again once the thread has ended, so its last matches are not lost. An IOException
		 * that ended the scan is thrown once the queue is empty.
		 */
		public boolean hasNext() {
			if (queue.size() > 0) {
				return true;
			}
			if (!readThread.isAlive()) {
				if (queue.size() > 0) {
					return true;
				}
				if (error != null) {
					throw new UncheckedIOException(error);
				}
				return false;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
				
			}
			return hasNext();
		}

		public ShapeRecord next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			return queue.remove();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
		
		public void run() {
			try {
				source.scanFor(extent, queue, intersect);
			} catch (IOException ioe) {
				error = ioe;
			}
		}
	}

	public ShapeRecord getRecordAtPoint(Point2D pt) throws IOException {
		checkOpen();
		ShapeRecord record = reader.getRecordAtPoint(pt);
		checkClose();
		return record;
	}

	/**
	 * When the type is still unknown, an open/close pair makes open() read it from the header.
	 */
	public int getShapeType() throws IOException {
		if (type == SHAPE_NOT_SET) {
			checkOpen();
			checkClose();
		}
		return type;
	}

	@Override
	public boolean hasFileIndex() {
		return index != null;
	}

	/**
	 * These return the channel objects used as monitors. They are null while the files are closed.
	 */
	public Object getShpSynchronizeObject() {
		return shpChannel;
	}

	public Object getShxSynchronizeObject() {
		return shxChannel;
	}

	@Override
	public int getRecordOffset(int recordIndex) throws IOException {
		int offset = 0;
		final int frontPadding = 100;
		final int wordLength = 2;
		synchronized(shxChannel) {
			// Same layout as BasicReader.getRecordOffset: each entry takes 4 * 2 = 8 bytes after
			// the 100-byte header, and the stored word offset is doubled to get bytes.
			shxChannel.position(frontPadding + recordIndex * 4 * wordLength);
			offset = readBEInt(shxChannel) * wordLength;
		}
		return offset;
	}

	@Override
	public SpatialIndexFile getIndex() {
		return index;
	}

	@Override
	public Object getLock(IShapeFileReader.Component comp) {
		return comp == IShapeFileReader.Component.SHP ? shpChannel : shxChannel;
	}

	@Override
	public boolean isCloseWhenNotInUse() {
		return closeWhenNotInUse;
	}

	@Override
	public void position(IShapeFileReader.Component comp, int where) throws IOException {
		(comp == IShapeFileReader.Component.SHP ? shpChannel : shxChannel).position(where);
	}

	@Override
	public double readLEDouble(IShapeFileReader.Component comp) throws IOException {
		return readLEDouble(comp == IShapeFileReader.Component.SHP ? shpChannel : shxChannel);
	}

	@Override
	public int readLEInt(IShapeFileReader.Component comp) throws IOException {
		return readLEInt(comp == IShapeFileReader.Component.SHP ? shpChannel : shxChannel);
	}

	@Override
	public double[] readLEDoubles(IShapeFileReader.Component comp, int number) throws IOException {
		return readLEDoubles(comp == IShapeFileReader.Component.SHP ? shpChannel : shxChannel, number);
	}

	@Override
	public int[] readLEInts(IShapeFileReader.Component comp, int number) throws IOException {
		return readLEInts(comp == IShapeFileReader.Component.SHP ? shpChannel : shxChannel, number);
	}

	@Override
	public void setCloseWhenNotInUse(boolean b) {
		closeWhenNotInUse = b;
	}

	public void setCaching(boolean flag) throws IOException {
		checkOpen();
		reader.setCaching(flag);
		checkClose();
	}
	
	public List<File> getFiles() {
		ArrayList<File> files = new ArrayList<File>(5);
		// Returns an empty list when no .shp file is known. Otherwise it returns the three base
		// files, followed by any index files.
		if (shpFile == null) {
			return files;
		}
		files.add(shpFile);
		files.add(shxFile);
		files.add(dbfFile);
		if (index != null) {
			files.addAll(index.getFiles());
		}
		files.trimToSize();
		return files;
	}
	
}
