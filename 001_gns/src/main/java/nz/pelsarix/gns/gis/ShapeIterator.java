package nz.pelsarix.gns.gis;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This Iterator lets you read from a shapefile in an iterator fashion.
 * We never have to load the entire file into memory, which is handy.
 */
public class ShapeIterator implements Iterator<ShapeRecord> {

	private final IShapeFileReader shapeFileReader;
	private int index;
	
	private BasicReader reader;

	/**
	 * 
	 * @param shapeFileReader	ShapeFileReader
	 * @param reader			Convenience object for quick creation of reader and avoiding code duplication.
	 */
	public ShapeIterator(IShapeFileReader shapeFileReader, BasicReader reader) throws IOException {
		this.shapeFileReader = shapeFileReader;
		this.reader = reader;
		// A failure to open reaches the caller.
		shapeFileReader.checkOpen();
		// Starts at -1 so that the first next() reads record 0.
		index = -1;
	}

	public boolean hasNext() {
	  try {
      // Reaching the end calls checkClose, so the reader is released as soon as hasNext returns
      // false.
      boolean hasNext = index < shapeFileReader.getShapeCount() - 1;
      if (!hasNext) {
        shapeFileReader.checkClose();
      }
      return hasNext;
	  } catch (IOException e) {
	    // A read error is not the end of the data, so it reaches the caller.
	    throw new UncheckedIOException(e);
	  }
	}

	public ShapeRecord next()  {
	  if (!hasNext()) {
	    throw new NoSuchElementException();
	  }
	  index++;
	  try {
	    // An IOException is reported to the caller as NoSuchElementException.
	    return reader.getRecordAtIndex(index);
	  } catch (IOException ex) {
      throw new NoSuchElementException();	      
	  }
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
