package nz.pelsarix.gns.util.geom;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Geometry utilities.
 *
 */
public class GeomUtils {
    /**
     * Multiply an angle in degrees by this to get radians, e.g. 180 * DEGREES_TO_RADIANS =
     * Math.PI.
     */
    public static double DEGREES_TO_RADIANS = Math.PI / 180;
    
    private GeomUtils() {}
    
    /**
     * The ratio is width / height, e.g. 400 by 300 gives 1.333.
     */
    public static void adjustToAspectRatio(Rectangle rect, int width, int height) {
        adjustToAspectRatio(rect, width / (double)height);
    }

    /**
     * Increases the bonds of rect so that it will have the aspect ratio given
     * by aspectRatio.
     * The bounds of the rectangle are increased so it is not cropped to get the
     * new ratio, but the existing rectangle will be central one.
     * @param rect The rectangle to be adjusted.
     * @param aspectRatio The ratio required.
     */
    public static void adjustToAspectRatio(Rectangle rect, double aspectRatio) {
        double currentRatio = rect.width / (double)rect.height;
        int diff;
        if (currentRatio > aspectRatio) {
            // Increase the rect's height.
            diff = (int)(rect.width / aspectRatio - rect.height) / 2;
            // Moving the origin by diff and growing by 2 * diff keeps the original rectangle
            // centred.
            rect.y -= diff;
            rect.height += diff * 2;
        }
        else {
            // Increase the rect's width.
            diff = (int)(rect.height * aspectRatio - rect.width) / 2;
            rect.x -= diff;
            rect.width += diff * 2;
        }
    }

    /**
     * Converts map co-ordinates into image co-ordinates.
     * @param mapBounds The map bounds in the real co-ordinates being used
     * @param imageSize The size of the destination image
     * @param mapPoint The map location in real co-ordinates required
     * @param xy The point to receive the result in image units, passed to save
     * object creation; if null, a new point is created.
     * @return The calculated image relative position
     */
    public static Point getXY(Rectangle2D mapBounds, Dimension imageSize,
            Point2D mapPoint, Point xy) {
        // The image y axis runs downward while the map y axis runs upward, so y is measured from
        // the map's top edge. Example: bounds 0..100 in both axes on a 200 by 200 image puts map
        // point (25, 75) at image (50, 50).
        if (xy == null) {
            xy = new Point(
                (int)Math.round((mapPoint.getX() - mapBounds.getX()) / mapBounds.getWidth() *
                    imageSize.getWidth()),
                (int)Math.round((mapBounds.getY() + mapBounds.getHeight() - mapPoint.getY()) /
                    mapBounds.getHeight() * imageSize.getHeight()));
        }
        else {
            xy.x = (int)Math.round((mapPoint.getX() - mapBounds.getX()) / mapBounds.getWidth() *
                imageSize.getWidth());
            xy.y = (int)Math.round((mapBounds.getY() + mapBounds.getHeight() - mapPoint.getY()) /
                mapBounds.getHeight() * imageSize.getHeight());
        }
            return xy;
    }
    
}
