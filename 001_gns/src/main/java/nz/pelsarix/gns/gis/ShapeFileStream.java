package nz.pelsarix.gns.gis;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import nz.pelsarix.gns.endian.EndianUtils;

/**
 * Reads a shapefile from streams that are already open, forward only, in record order. The shp
 * and shx streams are wrapped so that their read position is known. The shx is read whole on
 * first use, and the dbf is spooled once to a temporary file for a DBFReader.
 */
public class ShapeFileStream implements IShapeFileReader {

  private MonitoredBufferedInputStream shx;
  private MonitoredBufferedInputStream shp;
  private BufferedInputStream dbf;
  private int index;
  /** Record offsets in bytes, from the shx. */
  private int[] offsets;
  private DBFReader dbfReader;

  /**
   * Counts bytes consumed in filepos so that position() knows where the stream stands.
   */
  public class MonitoredBufferedInputStream extends BufferedInputStream {

    private int filepos = 0;
    private int markpos;

    public MonitoredBufferedInputStream(InputStream in) {
      super(in);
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
      // -1 at end of stream does not move the position.
      if (read > 0) {
        filepos += read;
      }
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
      filepos += (int) to;
      return to;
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
    return offsets()[index];
  }

  @Override
  public int getShapeCount() throws IOException {
    return offsets().length;
  }

  /**
   * Reads the shx whole on the first call: after its 100-byte header, each 8-byte entry holds the
   * record's offset in 16-bit words, big-endian.
   */
  private synchronized int[] offsets() throws IOException {
    if (offsets == null) {
      byte[] entries = shx.readAllBytes();
      offsets = new int[(entries.length - 100) / 8];
      for (int i = 0; i < offsets.length; i++) {
        offsets[i] = 2 * Integer.reverseBytes(EndianUtils.getIntLE(entries, 100 + 8 * i));
      }
    }
    return offsets;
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
  public synchronized void populateRecord(ShapeRecord shapeRecord) throws IOException {
    if (dbfReader == null) {
      File spool = File.createTempFile("shapefilestream", ".dbf");
      spool.deleteOnExit();
      Files.copy(dbf, spool.toPath(), StandardCopyOption.REPLACE_EXISTING);
      dbfReader = new DBFReader(new RandomAccessFile(spool, "r").getChannel());
    }
    shapeRecord.setAttributes(dbfReader.getFieldNames());
    shapeRecord.setData(dbfReader.getData(shapeRecord.getIndex()));
  }

  /**
   * Skips forward to the offset. The stream is marked where each call starts, so a later call may
   * step back as far as that mark (a record's header read again after its bounds); an offset
   * further back is an IOException.
   */
  @Override
  public void position(Component comp, int where) throws IOException {
    MonitoredBufferedInputStream stream = comp == Component.SHP ? shp : shx;
    if (where < stream.getFilepos()) {
      if (where < stream.markpos) {
        throw new IOException("Cannot move back to " + where + " in a stream at " + stream.getFilepos());
      }
      stream.reset();
    }
    stream.mark(1 << 20);
    while (stream.getFilepos() < where) {
      if (stream.skip(where - stream.getFilepos()) == 0 && stream.read() < 0) {
        throw new EOFException("Offset " + where + " is past the end of the stream");
      }
    }
  }

  private byte[] read(Component comp, int bytes) throws IOException {
    byte[] data = (comp == Component.SHP ? shp : shx).readNBytes(bytes);
    if (data.length < bytes) {
      throw new EOFException();
    }
    return data;
  }

  @Override
  public double readLEDouble(Component comp) throws IOException {
    return EndianUtils.getDoubleLE(read(comp, 8));
  }

  @Override
  public int readLEInt(Component comp) throws IOException {
    return EndianUtils.getIntLE(read(comp, 4));
  }

  @Override
  public void setCloseWhenNotInUse(boolean closeWhenNotInUse) {
  }

  /**
   * Picks the reader for the shape type in the shp header, which must not have been read past.
   */
  @Override
  public Iterator<ShapeRecord> getAllRecords() throws IOException {
    int type;
    synchronized (shp) {
      position(Component.SHP, 32);
      type = readLEInt(Component.SHP);
    }
    switch (type) {
      case ShapeFileReader.POINT_SHAPE:
        return new PointReader(this).getAllRecords();
      case ShapeFileReader.POLYLINE_SHAPE:
        return new PolyLineReader(this).getAllRecords();
      case ShapeFileReader.POLYGON_SHAPE:
        return new PolygonReader(this).getAllRecords();
      case ShapeFileReader.MULTIPOINT_SHAPE:
        return new MultiPointReader(this).getAllRecords();
      default:
        throw new IllegalArgumentException("Unsupported shape type " + type);
    }
  }

  @Override
  public double[] readLEDoubles(Component comp, int number) throws IOException {
    double[] values = new double[number];
    byte[] data = read(comp, 8 * number);
    for (int i = 0; i < number; i++) {
      values[i] = EndianUtils.getDoubleLE(data, 8 * i);
    }
    return values;
  }

  @Override
  public int[] readLEInts(Component comp, int number) throws IOException {
    int[] values = new int[number];
    byte[] data = read(comp, 4 * number);
    for (int i = 0; i < number; i++) {
      values[i] = EndianUtils.getIntLE(data, 4 * i);
    }
    return values;
  }

  public void setDbf(BufferedInputStream dbf) {
    this.dbf = dbf;
  }

  public BufferedInputStream getDbf() {
    return this.dbf;
  }
}
