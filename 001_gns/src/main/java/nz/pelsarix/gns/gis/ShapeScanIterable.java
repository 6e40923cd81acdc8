package nz.pelsarix.gns.gis;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * Class to iterate over a set of records which will be populated as they are
 * discovered, rather than being returned in one lump.
 */
public class ShapeScanIterable implements Iterable<ShapeRecord> {

    private Scannable source;
    private Rectangle2D extent;
    private boolean intersects;
    private boolean quick;

    /**
     * Class to iterate over a set of records which will be populated as they are
     * discovered, rather than being returned in one lump.
     * 
     * @param source
     * @param rect
     * @param intersects
     * @param quick
     * @see Scannable
     */
    public ShapeScanIterable(Scannable source, Rectangle2D rect, boolean intersects, boolean quick) {
        // The parameters are kept as given and passed to every new iterator.
        this.source = source;
        this.extent = rect;
        this.intersects = intersects;
        this.quick = quick;
    }

    public Iterator<ShapeRecord> iterator() {
        // Each call starts a new background scan thread, so iterating twice scans the source
        // twice.
        return new ShapeScanIterator(source, extent, intersects, quick);
    }

}
