package nz.pelsarix.gns.gis;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;

/**
 * Represents something which can read an ESRI Shapefile.
 * 
 * @see BasicReader
 * @see ShapeFileReader
 */
public interface Reader extends Serializable {

  /**
   * Retrieves records which are fully contained by the provided rectangle.
   * 
   * @throws IOException
   */
  ShapeRecord[] getRecordsBoundedBy(Rectangle2D rect) throws IOException;

  /**
   * Retrieves records which are fully contained by the provided rectangle.
   * 
   * @throws IOException
   */
  Iterable<ShapeRecord> getRecordsBoundedByIterator(Rectangle2D rect) throws IOException;

  /**
   * Retrieves records found at a specified point.
   * 
   * @param p
   *          - The point to check.
   * @return The record at the specified point. If there is no record found at
   *         the point, returns {@code null}
   * @throws IOException
   */
  public ShapeRecord getRecordAtPoint(Point2D p) throws IOException;

  /**
   * Retrieves records which are contained fully or partially by the rectangle.
   * 
   * @param rect
   *          - The bounding rectangle of the desired records.
   * @return An array of {@link ShapeRecord} intersecting the supplied rectangle
   * @throws IOException
   */
  ShapeRecord[] getRecordsIntersectedBy(Rectangle2D rect) throws IOException;

  /**
   * Retrieves records which are contained fully or partially by the rectangle.
   * 
   * @param rect
   *          - The bounding rectangle of the desired records.
   * @return An iterator over a set of {@link ShapeRecord}s. These should appear
   *         in-order when iterated over.
   * @throws IOException
   */
  Iterable<ShapeRecord> getRecordsIntersectedByIterator(Rectangle2D rect) throws IOException;

  /**
   * Return all records within the file. This is not advisable for large
   * datasets.
   * 
   * @return An iterator over all records.
   * 
   * @throws IOException
   */
  public Iterator<ShapeRecord> getAllRecords() throws IOException;

  /**
   * Retrieve a record by its index in the shape file.
   * 
   * @param index
   *          - The index of the record to retrieve, zero-indexed.
   * @return The nominated shape record.
   */
  ShapeRecord getRecordAtIndex(int index) throws IOException;

  /**
   * Return the rectangle describing the total extent of this shape file.
   * 
   * @return The extent of this shape file.
   * @throws IOException
   */
  Rectangle2D.Double getExtent() throws IOException;

  /**
   * Set whether this reader should cache {@link ShapeRecord}s. Caching reduces
   * the number of times that records are read from the file, at the cost of using
   * memory.
   */
  void setCaching(boolean cache);
}
