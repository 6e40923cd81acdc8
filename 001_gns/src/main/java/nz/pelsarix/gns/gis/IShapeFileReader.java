package nz.pelsarix.gns.gis;

import java.io.IOException;
import java.util.Iterator;

/** A reader for shapefiles (.shp). Allows reading at any position.
	 * Does not allow writing.
	 * <p>
	 * Synchronizing on the component locks is necessary to ensure sequential
	 * operations by allowing only one thread to access the component
	 * (SHP or SHX) at a time.
	 * */
	public interface IShapeFileReader {
		
		/**
		 * Each component has its own lock from getLock, so SHP and SHX can be read by different
		 * threads at the same time.
		 */
		enum Component {SHP,SHX}
		
		/** Get the lock for the a specific component (SHP or SHX)
		 * The lock must always be acquired before doing any kind of reading.
		 * Be sure to release them afterwards so that other threads don't lock up.
		 * @return the {@code java.lang.Object} used for synchronization */
		public abstract Object getLock(Component comp);

		/** Position within SHP or SHX.
		 * You must lock the SHP or SHX using the
		 * lock you get from {@link #getLock(Component)}.
		 * @param offset in bytes
		 * @throws IOException */
	 public abstract void position(Component comp, int offset) throws IOException;
		
		/**
		 * A caller holds the component's lock from position through these reads, as
		 * BasicReader.getExtent does, so no other thread moves the position in between.
		 */
		public abstract double readLEDouble(Component comp) throws IOException;
		/**
		 * The count is the number of values to read, not bytes.
		 */
		public abstract double[] readLEDoubles(Component comp, int doubles) throws IOException;
		public abstract int readLEInt(Component comp) throws IOException;
		public abstract int[] readLEInts(Component comp, int ints) throws IOException;

		/** Returns the actual byte offset into the SHP file for a record
		 * (zero-indexed).
		 * @param recordOffset the record index
		 * @throws IOException */
	 public abstract int getRecordOffset(int recordOffset) throws IOException;
		
		/** Populates a new shaperecord with data from the file. This is a record that
		 * was already created and needs all its data and attributes filling in
		 * with information from the file. The absence of a shape or of attributes
		 * should be indicated by populating the variable concerned with an empty Vector,
		 * <b>not</b> setting it to null.
		 * @param prec
		 * @throws IOException
		 */
		public abstract void populateRecord(ShapeRecord prec) throws IOException;
		
		/** Opens the underlying files if they are not open.
		 * @throws IOException */
	 public abstract void checkOpen() throws IOException;
		
		/** Closes the underlying files if
		 * closeWhenNotInUse is true. */
	 public abstract void checkClose() throws IOException;

		/** Gets the number of shapes in the shapefile. */
	 public abstract int getShapeCount() throws IOException;
	 
	 /** Gets whether the shape reader is set to close the SHP file whenever
		 * the latter is not in use.
		 * */
		public abstract boolean isCloseWhenNotInUse();
		
		/** Sets whether the shape reader is set to close the SHP file whenever
		 * the latter is not in use. */
		public abstract void setCloseWhenNotInUse(boolean closeWhenNotInUse);
		
		/** Whether an index has been set yet. Use this to determine whether
		 * you can use the {@link #getIndex()} method.
		 */
		public abstract boolean hasFileIndex();
		
		/** Get the index to be used when getting a number of records from the file.
		 * Use the {@link #hasFileIndex()} method to figure out if it has been
		 * set yet.
		 */
		public abstract SpatialIndexFile getIndex();

		/** Returns an iterator for all records.
		 * @throws IOException
		 */
		public abstract Iterator<ShapeRecord> getAllRecords() throws IOException;
		
	}
