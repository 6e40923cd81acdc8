/*
 * Converts a polygon shapefile record into an SDE SeShape. The public getShape reads the record,
 * then walks its parts in order, turning each one into SDE points rounded to whole numbers. Outer
 * rings become parts and holes become islands. A problem with one part does not stop the loop; its
 * message is collected instead. At the end, the partly built shape is handed back inside an
 * IncompleteShapeException, which is fatal for errors and non-fatal for omitted holes.
 */
package nz.pelsarix.gns.gis.ims;

import com.esri.sde.sdk.client.SDEPoint;
import com.esri.sde.sdk.client.SeCoordinateReference;
import com.esri.sde.sdk.client.SeException;
import com.esri.sde.sdk.client.SeShape;

import java.awt.geom.Point2D;
import java.io.IOException;

import nz.pelsarix.gns.gis.PolygonShapeRecord;

public class IMSUtils {
	public static SeShape getShape(PolygonShapeRecord record, SeCoordinateReference coordRef) throws IOException, SeException, IncompleteShapeException
	{
		return getShape(record, coordRef, false);
	}	
	public static SeShape getShape(PolygonShapeRecord record, SeCoordinateReference coordRef, boolean debugOn) throws IOException, SeException, IncompleteShapeException
	{
		record.ensureRead();
		SeShape shape = new SeShape(coordRef);
		PolygonShapeRecord.Part[] parts = record.getParts();
		// When debugging is asked for, the record is dumped to standard output before any
		// conversion.
		if(debugOn) log(record);
		// Errors and warnings are collected in order so the remaining parts can still be added
		// after a problem is encountered.
		String error = "";
		String log = "";
		for(int i = 0; i < parts.length; i++)
		{
			try {
				if(parts[i].isHole()) {
					SeShape holeShape = getShape(parts[i], coordRef);
					// A hole is tested only against the parts added before it, so a hole listed
					// ahead of its outer ring is dropped with a warning.
					if(!shape.isContaining(holeShape))
					{
						log += "Omitting non-intersecting hole. ";
					}else
					{
						shape.addIsland(getPoints(parts[i]));
					}
				}else
				{
					shape.addPart(getShape(parts[i], coordRef));
				}
			} catch (Exception e) {
				System.err.println("Adding "+i+": "+(parts[i].isHole() ? "hole":"polygon"));
				e.printStackTrace();
				error += e.getMessage()+". ";
			}
		}

		// Errors are checked first. A shape with both failed parts and omitted holes is therefore
		// reported as fatal, and only the error text is kept.
		if(error.length() > 0) { 
			throw new IncompleteShapeException(shape, error, true);
		}
		if(log.length() > 0) { 
			throw new IncompleteShapeException(shape, log, false);
		}
		return shape;
	}
	private static void log(PolygonShapeRecord record) {
		PolygonShapeRecord.Part[] parts = record.getParts();
		int numPoints = record.getPointCount();
		int numParts = record.getPartCount();
		int[] indexes = new int[numParts];
		SDEPoint[] points = new SDEPoint[numPoints];
		int index = 0;
		for(int i = 0; i < parts.length; i++)
		{
			indexes[i] = index;
			Point2D.Double[] pts = parts[i].getPoints();
			// The parts' points are copied into one flat array, and indexes records where each
			// part starts. For example, parts of 4 and 5 points give starts 0 and 4 and nine
			// points in all. This relies on the parts' total matching getPointCount().
			for(int j = index; j - indexes[i] < pts.length; j++)
			{
				points[j] = new SDEPoint(pts[j - indexes[i]].x, pts[j - indexes[i]].y);
				index++;
			}
		}
		System.out.println("Number of points: "+numPoints);
		System.out.println("Number of parts: "+ numParts);
		System.out.println("What: ");
		for(int i = 0; i < parts.length; i++)
		{
			System.out.println(i+": "+(parts[i].isHole() ? "Hole":"Polygon"));
		}
		System.out.println("Indexes: ");
		for(int i = 0; i < indexes.length; i++)
		{
			System.out.println(" "+i+": "+indexes[i]);
		}
		System.out.println("Points: ");
		for(int i = 0; i < points.length; i++)
		{
			System.out.println(" "+i+": "+points[i].getX()+","+points[i].getY());
		}
	}
	private static SeShape getShape(PolygonShapeRecord.Part part, SeCoordinateReference coordRef) throws SeException
	{
		SeShape shape = new SeShape(coordRef);
		SDEPoint[] pts = getPoints(part);
		// The part becomes a single-ring polygon: one part whose points start at offset 0.
		shape.generatePolygon(pts.length, 1, new int[] {0}, pts);
		return shape;
	}
	private static SDEPoint[] getPoints(PolygonShapeRecord.Part part)
	{
		Point2D.Double[] points = part.getPoints();
		SDEPoint[] pts = new SDEPoint[points.length];
		for(int i = 0; i < points.length; i++)
		{
			pts[i] = new SDEPoint(round(points[i].x), round(points[i].y));
		}
		return pts;
	}
	/* Rounds the value to the nearest whole number.
	 */
	private static double round(double d)
	{
		// Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2.
		return Math.round(d);
	}
}
