package nz.pelsarix.gns.gis;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.List;

/**
 * Method to scan for shape records in a separate thread. Usually put in place
 * so that records can be used as they are returned rather than waiting for the
 * whole set to be generated.
 */
public interface Scannable {
  /**
   * Scans for shape records contained or intersected by the supplied
   * rectangle.
   * 
   * @param rect
   *          - The rectangle to scan for
   * @param records
   *          - The list to which ShapeRecords will be added
   * @param intersect
   *          - Whether to return records which intersect the rectangle
   * @param quick
   *          - Whether to do a quick scan
   * @throws IOException 
   */
  void scanFor(Rectangle2D rect, List<ShapeRecord> records, boolean intersect, boolean quick) throws IOException;
}
