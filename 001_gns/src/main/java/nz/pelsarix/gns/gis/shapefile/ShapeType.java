package nz.pelsarix.gns.gis.shapefile;

import java.io.IOException;

import nz.pelsarix.gns.gis.ShapeFileReader;

public enum ShapeType {
	POINT, POLYLINE, POLYGON;
	/**
	 * Maps shapefile type codes 1, 3 and 5 to POINT, POLYLINE and POLYGON. Any other code returns
	 * null instead of throwing.
	 */
	public static ShapeType getFromShapeFile(ShapeFileReader reader) throws IOException
	{
		switch(reader.getShapeType())
		{
		case 1:
			return POINT;
		case 3:
			return ShapeType.POLYLINE;
		case 5:
			return ShapeType.POLYGON;
		default:
			return null;
		}
		
	}
	/**
	 * Same mapping, for a type code that has already been read.
	 */
	public static ShapeType getFromShapeFile(int fromShapefile) throws IOException
	{
		switch(fromShapefile)
		{
		case 1:
			return POINT;
		case 3:
			return ShapeType.POLYLINE;
		case 5:
			return ShapeType.POLYGON;
		default:
			return null;
		}
		
	}
}
