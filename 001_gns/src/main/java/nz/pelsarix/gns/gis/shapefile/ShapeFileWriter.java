/*
 * Writes a shapefile by pairing a geometry writer, chosen by shape type, with a DBF attribute file
 * named after the same base filename plus ".dbf". Attribute fields are defined through
 * addAttribute or copied from a reader, and open creates both files. Each addShape writes one
 * geometry and its attribute record together, so the nth shape matches the nth record. close
 * finalises both files, geometry first.
 */
package nz.pelsarix.gns.gis.shapefile;

import java.io.File;
import java.io.IOException;

import nz.pelsarix.gns.gis.AbstractShapefileWriter;
import nz.pelsarix.gns.gis.PointShapefileWriter;
import nz.pelsarix.gns.gis.PolyLineShapefileWriter;
import nz.pelsarix.gns.gis.PolygonShapefileWriter;
import nz.pelsarix.gns.gis.ShapeFileReader;
import nz.pelsarix.gns.gis.ShapeRecord;
import nz.pelsarix.gns.gis.dbf.DBFFile;
import nz.pelsarix.gns.gis.dbf.Field;
import nz.pelsarix.gns.gis.dbf.Record;

public class ShapeFileWriter {

	private AbstractShapefileWriter shapeWriter;
	private DBFFile dbfWriter;
	public ShapeFileWriter(ShapeType type, String filename) throws IOException
	{
		// Passes mayOverwrite as false to both writers.
		this(type, filename, false);
	}
	public ShapeFileWriter(ShapeType type, String filename, boolean mayOverwrite) throws IOException
	{
		switch(type)
		{
		case POLYGON:
			shapeWriter = new PolygonShapefileWriter(filename, mayOverwrite);
			break;
		case POLYLINE:
			shapeWriter = new PolyLineShapefileWriter(filename, mayOverwrite);
			break;
		case POINT:
			shapeWriter = new PointShapefileWriter(filename, mayOverwrite);
			break;
		default:
			throw new IllegalArgumentException("Not yet supported");
		}
		this.dbfWriter = new DBFFile(new File(filename+".dbf"),mayOverwrite);
	}
	public void addAttribute(Field attribute)
	{
		dbfWriter.addField(attribute);
	}
	public void open() throws IOException
	{
		this.shapeWriter.createFile();
		this.dbfWriter.createFile();
	}
	public Record getAttributeTemplate()
	{
		// Returns a blank record built from the fields defined so far, ready to fill in before
		// addShape.
		return dbfWriter.createEmptyRecord();
	}
	public void addShape(ShapeRecord shape, Record attributes) throws IOException
	{
		this.shapeWriter.writeShape(shape);
		this.dbfWriter.writeRecord(attributes);
	}
	public void close() throws IOException
	{
		this.shapeWriter.finaliseFile();
		this.dbfWriter.finaliseFile();
	}
	
	public void setAttributesFrom(ShapeFileReader in) throws IOException {
		for(Field field : in.getAttributeDefinitions())
		{
			addAttribute(field);
		}
	}
}
