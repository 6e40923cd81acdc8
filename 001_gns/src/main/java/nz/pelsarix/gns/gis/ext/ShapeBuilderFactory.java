/*
 * Supplies a builder for each shape kind: line, point, polygon and multipoint, one method per
 * kind.
 */
package nz.pelsarix.gns.gis.ext;

public interface ShapeBuilderFactory {
	public LineShapeBuilder createLineShapeBuilder();
	public PointShapeBuilder createPointShapeBuilder();
	public PolygonShapeBuilder createPolygonShapeBuilder();
	public MultiPointShapeBuilder createMultiPointShapeBuilder();
}
