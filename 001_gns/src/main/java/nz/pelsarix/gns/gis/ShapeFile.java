package nz.pelsarix.gns.gis;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import nz.pelsarix.gns.endian.EndianUtils;

/**
 * Class to write a set of points to a point shape file (.shp and .shx).
 */
public class ShapeFile {
  OutputStream shapeFile;
  OutputStream indexFile;
  
  private Vector<Point2D> data;
  /**
   * max and min stay null until the first point is added. write() refuses an empty file before the
   * header would read them.
   */
  Point2D max;
  Point2D min;

  /**
   * The constructor checks for the existence of the two files, and throws the 
   * appropriate exception if one already exists. It brings up the file streams
   * ready for writing.
   * 
   * @param filename
   * @throws IllegalArgumentException
   * @throws IOException
   */
  public ShapeFile(String filename, boolean mayOverwrite) throws IOException {
    File shpFile = new File(filename + ".shp");
    File shxFile = new File(filename + ".shx");
    // If either file exists and overwriting is not allowed, nothing is opened. Otherwise
    // FileOutputStream truncates the existing files.
    if (shpFile.exists() || shxFile.exists()) {
      if (!mayOverwrite) {
        throw new IllegalArgumentException("File exists");
      }
    }
    shapeFile = new FileOutputStream(shpFile);
    indexFile = new FileOutputStream(shxFile);
    data = new Vector<Point2D>();
  }
  
  /**
   * The caller's streams are used as given, and write() closes both of them.
   */
  public ShapeFile(OutputStream shpOS, OutputStream shxOS) {
    shapeFile = shpOS;
    indexFile = shxOS;
    data = new Vector<Point2D>();
  }
  
  /**
   * Adds a point to the shapefile currently under construction. All points
   * currently only reference a point shape.
   * 
   * @param point
   */
  public void addPoint(Point2D point) {
    data.add(point);
    
    // check the extent of this point against our current min/max
    if (max == null) {
      max = new Point2D.Double();
      min = new Point2D.Double();
      // The first point seeds both corners of the extent.
      max.setLocation(point);
      min.setLocation(point);
    } else {
      min.setLocation(Math.min(min.getX(), point.getX()), Math.min(min.getY(), point.getY()));
      max.setLocation(Math.max(max.getX(), point.getX()), Math.max(max.getY(), point.getY()));
    }
  }
  
  /**
   * Writes the data that has been collected to this file writer.
   * 
   * @throws IOException
   */
  public void write() throws IOException, EmptyShapeFileException {
    
    // Both streams are closed even on this path, so a writer cannot be reused after an empty
    // write.
    if (data.size() == 0) {
      indexFile.close();
      shapeFile.close();
      throw new EmptyShapeFileException();
    }
    // Each stream gets its 100-byte header before its records.
    writeHeaders(shapeFile, indexFile);
    writeSHXData(indexFile);
    writeSHPData(shapeFile);
    indexFile.close();
    shapeFile.close();
  }
  
 
  /**
   * This writes the headers for the .shp and .shx files simultaneously. The 
   * headers are generally nigh identical, except for one value, the length
   * in words.
   * 
   * The complete file (and the header) consist of a fixed-length header of
   * 100 bytes, followed by a number of information records.
   * 
   * Header components include:
   * - The (BIG-endian) file code - always 9994 (in decimal)
   * - 20 bytes unused (usually zero)
   * - The (BIG-endian) file length (total number of sixteen-bit words in file, 
   *    including header)
   * - Version information (little-endian, always 1000 in decimal)
   * - The (little-endian) shape type
   * - The bounds of the entire file, in the following order
   *   - x min
   *   - y min
   *   - x max
   *   - y max
   *   - z min
   *   - z max
   *   - m min
   *   - m max
   * 
   * The header is now complete. It is a uniform structure for all shape files.
   * 
   * The records themselves begin immediately after the header. Each record
   * is preceeded by an 8-byte (four words) record header. 
   *  
   * There are three versions of each shape geometry to support two- and
   * three-dimensional geometries of each type. As such, the structure for each
   * is slightly different.
   * 
   * For a geometry consisting of a single point, each record has the following
   * structure.
   * 
   * Record header
   * - Record number (index, starting with 1) as a 4 byte BIG ENDIAN integer
   * - Record length in words - 4 byte BIG ENDIAN integer
   * 
   * Record contents
   * - The shape type - 4 byte little-endian integer
   *                    note that this is duplicated from the file header
   * - X value for the point (double - 8 bytes)
   * - Y value for the point
   * 
   * @param shpOS
   * @param shxOS
   * @throws IOException
   */
  public void writeHeaders(OutputStream shpOS, OutputStream shxOS) throws IOException {
    byte[] header = new byte[100];
    Arrays.fill(header, (byte)0);
    // the magic number
    header[2] = 39;
    // Bytes 0 to 3 hold 9994 big-endian, which is 39 * 256 + 10.
    header[3] = 10;
    // the file length in words: the header plus 28 bytes per point record
    int length = (100 + 28 * data.size()) / 2;
    // Example: 3 points give (100 + 84) / 2 = 92 words.
    byte[] len = EndianUtils.getBEBytes(length);
    // The file length is a big-endian int at byte 24.
    System.arraycopy(len, 0, header, 24, 4);
    // version info
    header[28] = -24; header[29] = 3;
    // shape type - point, as for every point shape file
    header[32] = 1;
    // min-x
    byte[] box = EndianUtils.getLEBytes(min.getX());
    // Bounds occupy bytes 36 to 67 as little-endian doubles. The box buffer is reused for each
    // value.
    System.arraycopy(box, 0, header, 36, 8);
    // min-y
    EndianUtils.getLEBytes(min.getY(), box);
    System.arraycopy(box, 0, header, 44, 8);
    // max-x
    EndianUtils.getLEBytes(max.getX(), box);
    System.arraycopy(box, 0, header, 52, 8);
    // max-y
    EndianUtils.getLEBytes(max.getY(), box);
    System.arraycopy(box, 0, header, 60, 8);
    
    // z min/max and m min/max left blank.
    // now write out, then copy out for the index file.
    shpOS.write(header);
    
    // The .shx file has a 50-word header plus one 4-word entry per point. For example, 3 points
    // give 62 words.
    length = 50 + 4 * data.size();
    EndianUtils.getBEBytes(length, len);
    System.arraycopy(len, 0, header, 24, 4);

    // The same header is reused, with only the length field changed.
    shxOS.write(header);
  }
  
  /**
   * Writes the main file component
   *
   * @throws IOException
   */
  public void writeSHPData(OutputStream os) throws IOException {
    // The 12-byte prefix holds the record number (bytes 0 to 3, filled per record), a content
    // length of 10 words big-endian and shape type 1 little-endian. A point's content is 4 + 8 + 8
    // = 20 bytes.
    byte[] pointHeader = new byte[12];
    Arrays.fill(pointHeader, (byte)0);
    pointHeader[7] = 10;
    pointHeader[8] = 1;
    // Record numbers start at 1.
    int counter = 1;
    byte[] recNo = new byte[4];
    byte[] bData = new byte[8];
    for (Iterator<Point2D> it = data.iterator(); it.hasNext(); ) {
      Point2D thisPoint = it.next();
      EndianUtils.getBEBytes(counter++, recNo);
      System.arraycopy(recNo, 0, pointHeader, 0, 4);
      os.write(pointHeader);
      EndianUtils.getLEBytes(thisPoint.getX(), bData);
      os.write(bData);
      EndianUtils.getLEBytes(thisPoint.getY(), bData);
      os.write(bData);
    }
  }
  
  /**
   * Writes the index for the main file component.
   * 
   * @throws IOException
   */
  public void writeSHXData(OutputStream os) throws IOException {
    // there should exactly one index for each record in the shp file
    int numRecords = data.size();
    // The first record starts right after the 100-byte header, at 50 words.
    int offset = 50;
    byte[] xRec = new byte[8];
    Arrays.fill(xRec, (byte)0);
    xRec[7] = 10;
    for (int i = 0; i < numRecords; i++) {
      // Only the offset changes per entry; the content length at bytes 4 to 7 stays 10.
      EndianUtils.getBEBytes(offset, xRec);
      os.write(xRec);
      // each point record takes 8 header bytes plus 20 content bytes = 28 bytes, 14 words
      // So we increment 14
      offset += 14;
    }
  }
}
