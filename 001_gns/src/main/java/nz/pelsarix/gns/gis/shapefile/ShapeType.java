/*
 * Maps ShapeFileReader shape type codes to the three supported shape kinds, returning null for any
 * other code. One overload reads the code from a reader; the other takes a code the caller already
 * has.
 */
package nz.pelsarix.gns.gis.shapefile;

import java.io.IOException;

import nz.pelsarix.gns.gis.ShapeFileReader;

public enum ShapeType {
	POINT, POLYLINE, POLYGON;
	public static ShapeType getFromShapeFile(ShapeFileReader reader) throws IOException
	{
		switch(reader.getShapeType())
		{
		case ShapeFileReader.POINT_SHAPE:
			return POINT;
		case ShapeFileReader.POLYLINE_SHAPE:
			return ShapeType.POLYLINE;
		case ShapeFileReader.POLYGON_SHAPE:
			return ShapeType.POLYGON;
		default:
			return null;
		}
		
	}
	public static ShapeType getFromShapeFile(int fromShapefile) throws IOException
	{
		switch(fromShapefile)
		{
		case ShapeFileReader.POINT_SHAPE:
			return POINT;
		case ShapeFileReader.POLYLINE_SHAPE:
			return ShapeType.POLYLINE;
		case ShapeFileReader.POLYGON_SHAPE:
			return ShapeType.POLYGON;
		default:
			return null;
		}
		
	}
}
