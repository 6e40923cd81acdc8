package nz.pelsarix.gns.gis;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;

import nz.pelsarix.gns.endian.EndianUtils;

/**
 * Writes polygon shape records to a shapefile.
 * 
 * @see ShapeRecord
 * @see PolygonShapeRecord
 * @see TextShapeRecord
 * @see PolylineShapeRecord
 */
public class PolygonShapefileWriter extends AbstractShapefileWriter {

  /**
   * Shape type code 5 is the shapefile polygon type. It is written little-endian as the first
   * content field of every record, and getShapeType returns the same value.
   */
  public static final byte POLYGON_SHAPE_TYPE = 5;

  /**
   * Opens the shapefile streams ready for writing.
   * 
   * @param filename
   * @param mayOverwrite
   * @throws IOException
   */
  public PolygonShapefileWriter(String filename, boolean mayOverwrite) throws IOException {
    super(filename, mayOverwrite);
  }

  @Override
  public void writeShape(ShapeRecord record) throws IOException {
    // Only PolygonShapeRecord instances are accepted: any other ShapeRecord throws
    // ClassCastException before anything is written.
    addPolygon((PolygonShapeRecord) record);
  }

  /**
   * Adds a polygon to the shapefile currently under construction.
   * 
   * @param polygon
   *          - The polygon to add.
   */
  public void addPolygon(PolygonShapeRecord polygon) throws IOException {
    // The extent is widened before the record is written, so a record that fails while being
    // written is still counted in min/max.
    Rectangle2D bounds = polygon.getBounds2D();

    // check the extent of this polygon against our current min/max
    if (max == null) {
      // A null max means no polygon has been added yet, so the first one seeds the extent with its
      // own bounds.
      max = new Point2D.Double();
      min = new Point2D.Double();
      max.setLocation(bounds.getMaxX(), bounds.getMaxY());
      min.setLocation(bounds.getMinX(), bounds.getMinY());
    } else {
      min.setLocation(Math.min(min.getX(), bounds.getMinX()), Math.min(min.getY(), bounds.getMinY()));
      max.setLocation(Math.max(max.getX(), bounds.getMaxX()), Math.max(max.getY(), bounds.getMaxY()));
    }

    writeData(polygon);
  }

  private void writeData(PolygonShapeRecord record) throws IOException {
    // Called before any count or point is read, so the length computed below matches the bytes
    // actually written.
    record.ensureRead();
    // write the shp file
    OutputStream os = shapeFile;

    // write the record number
    os.write(EndianUtils.getBEBytes(++recordCount));

    // write the record length, in 16-bit words:
    // shape type (2 words), bounds (16 words), number of parts (2 words),
    // number of points (2 words), part indices (2 words each) and
    // points (8 words each).
    // Note that the points represent closed polygons, so each part has one
    // more point than it actually stores.
    int length = 22 + record.getPartCount() * 2 + (record.getPointCount() + record.getPartCount()) * 8;
    // Example: one part with 4 stored points gives 22 + 2 + (4 + 1) * 8 = 64 words. This is the
    // content length only; the 8-byte record header is not included.
    os.write(EndianUtils.getBEBytes(length));

    // write the little-endian data
    os.write(EndianUtils.getLEBytes(POLYGON_SHAPE_TYPE));

    Rectangle2D bounds = record.getBounds2D();
    // Bounds are written in the order min x, min y, max x, max y.
    os.write(EndianUtils.getLEBytes(bounds.getMinX()));
    os.write(EndianUtils.getLEBytes(bounds.getMinY()));
    os.write(EndianUtils.getLEBytes(bounds.getMaxX()));
    os.write(EndianUtils.getLEBytes(bounds.getMaxY()));

    os.write(EndianUtils.getLEBytes(record.getPartCount()));
    // The point count includes one closing point per part.
    os.write(EndianUtils.getLEBytes(record.getPointCount() + record.getPartCount()));

    // write the indices of the component parts
    int index = 0;
    // Each part takes its stored points plus the closing point. For example, parts of 4 and 3
    // points start at 0 and 5.
    for (PolygonShapeRecord.Part part : record.getParts()) {
      os.write(EndianUtils.getLEBytes(index));
      index += part.getPointCount() + 1;
    }

    // write the points
    for (PolygonShapeRecord.Part part : record.getParts()) {
      for (Point2D.Double point : part.getPoints()) {
        os.write(EndianUtils.getLEBytes(point.getX()));
        os.write(EndianUtils.getLEBytes(point.getY()));
      }
      // at the end of the part, we repeat the first point
      Point2D.Double close = part.getPoints()[0];
      // A part with no points throws ArrayIndexOutOfBoundsException here, after the record has
      // been partly written.
      os.write(EndianUtils.getLEBytes(close.getX()));
      os.write(EndianUtils.getLEBytes(close.getY()));
    }

    os = indexFile;
    // The index entry holds the record offset and the content length, both in 16-bit words.
    os.write(EndianUtils.getBEBytes(fileOffset));
    os.write(EndianUtils.getBEBytes(length));

    // Advance by the content plus the 4-word record header. A 64-word record moves the offset by
    // 68.
    fileOffset += length + 4;
  }

  @Override
  protected byte getShapeType() {
    return POLYGON_SHAPE_TYPE;
  }

}
