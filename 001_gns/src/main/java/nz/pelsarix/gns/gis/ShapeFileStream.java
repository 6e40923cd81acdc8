package nz.pelsarix.gns.gis;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Reads a shapefile from streams that are already open. The shp and shx streams are wrapped so
 * that their read position can be reported.
 */
public class ShapeFileStream implements IShapeFileReader {

  private MonitoredBufferedInputStream shx;
  private MonitoredBufferedInputStream shp;
  private BufferedInputStream dbf;
  private int index;

  /**
   * Counts bytes consumed in filepos so that getRecordOffset can report the current shp position.
   */
  public class MonitoredBufferedInputStream extends BufferedInputStream {

    private int filepos = 0;
    private int markpos;

    public MonitoredBufferedInputStream(InputStream shp) {
      super(shp);
    }

    @Override
    public synchronized void mark(int readlimit) {
      super.mark(readlimit);
      // The position is saved together with the mark so that reset can restore it.
      this.markpos = filepos;
    }

    @Override
    public synchronized int read() throws IOException {
      int read = super.read();
      // A result of -1 at end of stream does not advance the position.
      if (read > -1) {
        filepos++;
      }
      return read;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
      int read = super.read(b, off, len);
      filepos += read;
      return read;
    }

    @Override
    public synchronized void reset() throws IOException {
      super.reset();
      // The position returns to the value saved by the last mark.
      filepos = markpos;
    }

    @Override
    public synchronized long skip(long n) throws IOException {
      long to = super.skip(n);
      filepos = (int) to;
      return to;
    }

    @Override
    public int read(byte[] b) throws IOException {
      int read = super.read(b);
      filepos += read;
      return read;
    }

    /**
     * The position is an int, so it counts at most Integer.MAX_VALUE bytes.
     */
    public int getFilepos() {
      return filepos;
    }

  }

  /**
   * The dbf stream is buffered but its position is not tracked.
   */
  public ShapeFileStream(InputStream shp, InputStream shx, InputStream dbf) {
    this.shp = new MonitoredBufferedInputStream(shp);
    this.shx = new MonitoredBufferedInputStream(shx);
    this.setDbf(new BufferedInputStream(dbf));
    index = 0;
    init();
  }

  private void init() {
    byte buffer[] = new byte[100];
  }

  @Override
  public void checkClose() throws IOException {
  }

  @Override
  public void checkOpen() throws IOException {
  }

  @Override
  public SpatialIndexFile getIndex() {
    return null;
  }

  @Override
  public Object getLock(Component comp) {
    // The wrapped stream itself is the lock object. Any component other than SHP maps to the shx
    // stream.
    return comp == Component.SHP ? shp : shx;
  }

  @Override
  public int getRecordOffset(int index) throws IOException {
    // Reports the current shp read position, whatever index is passed.
    return shp.getFilepos();
  }

  @Override
  public int getShapeCount() throws IOException {
    return 0;
  }

  @Override
  public boolean hasFileIndex() {
    return false;
  }

  @Override
  public boolean isCloseWhenNotInUse() {
    return false;
  }

  @Override
  public void populateRecord(ShapeRecord shapeRecord) throws IOException {
  }

  @Override
  public void position(Component comp, int where) throws IOException {
  }

  @Override
  public double readLEDouble(Component comp) throws IOException {
    return 0;
  }

  @Override
  public int readLEInt(Component comp) throws IOException {
    return 0;
  }

  @Override
  public void setCloseWhenNotInUse(boolean closeWhenNotInUse) {
  }

  @Override
  public Iterator<ShapeRecord> getAllRecords() throws IOException {
    return null;
  }

  @Override
  public double[] readLEDoubles(Component shp, int number) {
    return null;
  }

  @Override
  public int[] readLEInts(Component shp, int number) {
    return null;
  }

  public void setDbf(BufferedInputStream dbf) {
    this.dbf = dbf;
  }

  public BufferedInputStream getDbf() {
    return this.dbf;
  }
}
