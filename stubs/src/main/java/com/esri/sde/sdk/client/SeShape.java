// Stand-in for the ArcSDE Java client's SeShape (not served by any registry): polygon geometry
// held as a java.awt.geom.Area, with the calls the project makes.
package com.esri.sde.sdk.client;

import java.awt.geom.Area;
import java.awt.geom.Path2D;

public class SeShape {
    private final Area area = new Area();

    /**
     * The coordinate reference is taken as given; this stand-in does no projection.
     */
    public SeShape(SeCoordinateReference coordRef) throws SeException {
    }

    /**
     * Builds the rings: part p runs from partOffsets[p] to the next offset (or numPts).
     */
    public void generatePolygon(int numPts, int numParts, int[] partOffsets, SDEPoint[] pts) throws SeException {
        if (numPts < 3 || numParts < 1) throw new SeException("A polygon needs at least one ring of three points");
        Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        for (int p = 0; p < numParts; p++) {
            int end = p + 1 < numParts ? partOffsets[p + 1] : numPts;
            appendRing(path, pts, partOffsets[p], end);
        }
        area.add(new Area(path));
    }

    public void addPart(SeShape part) {
        area.add(part.area);
    }

    public void addIsland(SDEPoint[] pts) {
        Path2D.Double path = new Path2D.Double();
        appendRing(path, pts, 0, pts.length);
        area.subtract(new Area(path));
    }

    /**
     * @return true when the other shape lies wholly inside this one.
     */
    public boolean isContaining(SeShape other) {
        Area outside = new Area(other.area);
        outside.subtract(area);
        return !other.area.isEmpty() && outside.isEmpty();
    }

    private static void appendRing(Path2D.Double path, SDEPoint[] pts, int start, int end) {
        path.moveTo(pts[start].getX(), pts[start].getY());
        for (int i = start + 1; i < end; i++) {
            path.lineTo(pts[i].getX(), pts[i].getY());
        }
        path.closePath();
    }
}
