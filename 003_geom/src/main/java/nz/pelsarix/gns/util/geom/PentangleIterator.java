/*
 * Yields a closed star outline one segment per index: index 0 is a move-to, 1 to 10 are line-tos
 * and 11 is a close, after which the iterator is done. The only mutable state is index, advanced
 * solely by next(); the currentSegment variants read it without changing it, so a caller
 * alternates currentSegment and next until isDone. The float and double variants compute the same
 * vertices and must be changed together.
 */
package nz.pelsarix.gns.util.geom;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.NoSuchElementException;

/**
 * Walks a five-pointed star of ten vertices 36 degrees apart, starting on the positive x axis.
 * Even indices sit at distance D from the centre and odd ones at d. An
 * optional transform is applied to each point.
 */
public class PentangleIterator implements PathIterator {
    /**
     * Centre of the star; every vertex is an offset from it.
     */
    double x, y;
    double d, D;
    AffineTransform affine;
    /**
     * Current segment position; starts at 0 unless the constructor jumps it past the end.
     */
    int index;

    public PentangleIterator(Point2D center, double innerRadius, double outerRadius, AffineTransform at) {
        x = center.getX();
        y = center.getY();
        d = innerRadius;
        D = outerRadius;
        affine = at;
        // A negative inner radius starts the iterator already done, so it yields no segments.
        if (d < 0) {
            // 12 is the first value isDone treats as finished.
            index = 12;
        }
    }

    public int getWindingRule() {
        return WIND_EVEN_ODD;
    }

    /**
     * Twelve segments in all, indices 0 to 11.
     */
    public boolean isDone() {
        return index > 11;
    }

    /**
     * No bound check here; stepping past the end only makes currentSegment throw.
     */
    public void next() {
        index++;
    }

    public int currentSegment(float[] coords) {
        if (isDone()) {
            throw new NoSuchElementException("rect iterator out of bounds");
        }
        // A close carries no coordinates, so coords is left untouched.
        if (index == 11) {
            return SEG_CLOSE;
        }

        coords[0] = (float)x;
        coords[1] = (float)y;
        switch (index) {
        // Angle zero, so only x moves; index 10 returns to this start vertex so the last edge is
        // drawn before the close.
        case 0:
        case 10:
            coords[0] += (float)D;
            break;
        // Index k sits at k times 36 degrees (Math.PI * 2 * k / 10); with outer radius 10 and the
        // default inner 3.8, index 1 is offset by about (3.07, 2.23).
        case 1:
            coords[0] += (float)(d * Math.cos(Math.PI * 2 / 10));
            coords[1] += (float)(d * Math.sin(Math.PI * 2 / 10));
            break;
        // Even indices use the outer radius D, odd ones the inner radius d.
        case 2:
            coords[0] += (float)(D * Math.cos(Math.PI * 2 * 2 / 10));
            coords[1] += (float)(D * Math.sin(Math.PI * 2 * 2 / 10));
            break;
        case 3:
            coords[0] += (float)(d * Math.cos(Math.PI * 3 * 2 / 10));
            coords[1] += (float)(d * Math.sin(Math.PI * 3 * 2 / 10));
            break;
        case 4:
            coords[0] += (float)(D * Math.cos(Math.PI * 4 * 2 / 10));
            coords[1] += (float)(D * Math.sin(Math.PI * 4 * 2 / 10));
            break;
        case 5:
            coords[0] += (float)(d * Math.cos(Math.PI * 5 * 2 / 10));
            coords[1] += (float)(d * Math.sin(Math.PI * 5 * 2 / 10));
            break;
        case 6:
            coords[0] += (float)(D * Math.cos(Math.PI * 6 * 2 / 10));
            coords[1] += (float)(D * Math.sin(Math.PI * 6 * 2 / 10));
            break;
        case 7:
            coords[0] += (float)(d * Math.cos(Math.PI * 7 * 2 / 10));
            coords[1] += (float)(d * Math.sin(Math.PI * 7 * 2 / 10));
            break;
        case 8:
            coords[0] += (float)(D * Math.cos(Math.PI * 8 * 2 / 10));
            coords[1] += (float)(D * Math.sin(Math.PI * 8 * 2 / 10));
            break;
        case 9:
            coords[0] += (float)(d * Math.cos(Math.PI * 9 * 2 / 10));
            coords[1] += (float)(d * Math.sin(Math.PI * 9 * 2 / 10));
            break;
        }

        // The transform maps the absolute point after the offset is added, so any rotation or
        // scale pivots about the user-space origin rather than the star's centre.
        if (affine != null) {
            affine.transform(coords, 0, coords, 0, 1);
        }

        // Only the first vertex starts a subpath.
        return (index == 0 ? SEG_MOVETO : SEG_LINETO);
    }

    /**
     * Double-precision twin of the float variant, with no rounding of the offsets.
     */
    public int currentSegment(double[] coords) {
        if (isDone()) {
            throw new NoSuchElementException("rect iterator out of bounds");
        }
        if (index == 11) {
            return SEG_CLOSE;
        }

        coords[0] = x;
        coords[1] = y;
        switch (index) {
        case 0:
        case 10:
            coords[0] += D;
            break;
        case 1:
            coords[0] += d * Math.cos(Math.PI * 2 / 10);
            coords[1] += d * Math.sin(Math.PI * 2 / 10);
            break;
        case 2:
            coords[0] += D * Math.cos(Math.PI * 2 * 2 / 10);
            coords[1] += D * Math.sin(Math.PI * 2 * 2 / 10);
            break;
        case 3:
            coords[0] += d * Math.cos(Math.PI * 3 * 2 / 10);
            coords[1] += d * Math.sin(Math.PI * 3 * 2 / 10);
            break;
        case 4:
            coords[0] += D * Math.cos(Math.PI * 4 * 2 / 10);
            coords[1] += D * Math.sin(Math.PI * 4 * 2 / 10);
            break;
        case 5:
            coords[0] += d * Math.cos(Math.PI * 5 * 2 / 10);
            coords[1] += d * Math.sin(Math.PI * 5 * 2 / 10);
            break;
        case 6:
            coords[0] += D * Math.cos(Math.PI * 6 * 2 / 10);
            coords[1] += D * Math.sin(Math.PI * 6 * 2 / 10);
            break;
        case 7:
            coords[0] += d * Math.cos(Math.PI * 7 * 2 / 10);
            coords[1] += d * Math.sin(Math.PI * 7 * 2 / 10);
            break;
        case 8:
            coords[0] += D * Math.cos(Math.PI * 8 * 2 / 10);
            coords[1] += D * Math.sin(Math.PI * 8 * 2 / 10);
            break;
        case 9:
            coords[0] += d * Math.cos(Math.PI * 9 * 2 / 10);
            coords[1] += d * Math.sin(Math.PI * 9 * 2 / 10);
            break;
        }

        if (affine != null) {
            affine.transform(coords, 0, coords, 0, 1);
        }

        return (index == 0 ? SEG_MOVETO : SEG_LINETO);
    }
}
