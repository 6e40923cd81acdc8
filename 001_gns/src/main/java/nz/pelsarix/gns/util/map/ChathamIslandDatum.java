/*
 * Converts Chatham Islands latitude/longitude points on the Hayford ellipsoid to and from WGS84.
 * It goes through geocentric XYZ and applies a fixed translation of 175, -38 and 113 along X, Y
 * and Z. Every other conversion, including NZGD49, is routed through the WGS84 datum from
 * DatumFactory or left to the superclass. Heights survive only for LatLongWithHeight points; plain
 * points are converted at height 0 and come back as plain LatLong.
 */
package nz.pelsarix.gns.util.map;

import org.w3c.dom.Element;

public class ChathamIslandDatum extends LatLongDatum implements HayfordEllipsoid, DirectWGS84Converter
{
	/**
	 * The rotation terms are zero and the scale is one, so the conversions reduce to a pure shift.
	 * A point at geocentric X moves to X + 175 on the way to WGS84 and back by 175 on return.
	 */
	protected static final double rx = 0, ry = 0, rz = 0, dx = 175, dy = -38, dz = 113, dscale = 1;
	public String getName()
	{
		return "Chatham Island Datum";
	}
	public double getEarthRadiusA() { return EARTH_RADIUS_A; }
	public double getEarthRadiusB() { return EARTH_RADIUS_B; }
	public double getEccentricity() { return ECCENTRICITY; }
	public int getDatabaseId() { return 30; }
	public LatLong convertToNZGD49(Coordinate pt) {
		return DatumFactory.createDatum("WGS84").convertToNZGD49(convertToWGS84(pt));
	}
	public Coordinate convertFromNZGD49(LatLong ll) {
		return convertFromWGS84(DatumFactory.createDatum("WGS84").convertFromNZGD49(ll));
	}
	public Coordinate convertFromDatum(Datum datum, Coordinate pt) {
		if(datum.equals(DatumFactory.createDatum("WGS84")))
			return convertFromWGS84(pt);
		else
			return super.convertFromDatum(datum, pt);
	}
	public Coordinate convertToDatum(Datum datum, Coordinate pt) {
		if(datum.equals(DatumFactory.createDatum("WGS84")))
			return convertToWGS84(pt);
		else
			return super.convertToDatum(datum, pt);
	}
	public LatLong convertToWGS84(Coordinate pt) {
		// Only this direction checks the coordinate, throwing InvalidCoordinateException for one
		// this datum does not accept.
		if(coordinateAcceptable(pt) == false)
			throw new InvalidCoordinateException();
		double height = pt instanceof LatLongWithHeight ? ((LatLongWithHeight)pt).getHeight() : 0;
		// Source ellipsoid: this datum's Hayford ellipsoid. Target ellipsoid: WGS84.
		Xyz xyz = geoid2xyz(EARTH_RADIUS_A, ONE_OVER_F, pt.getNorthSouth(), pt.getEastWest(), height);
		double x = (xyz.x + rx * xyz.y - rx * xyz.z);
		double y = (-ry * xyz.x + xyz.y + ry * xyz.z);
		double z = (rz * xyz.x - rz * xyz.y + xyz.z);
		x = (x / dscale + dx);
		y = (y / dscale + dy);
		z = (z / dscale + dz);
		PhiLambdaH llh = xyz2geoid(WGS84Ellipsoid.EARTH_RADIUS_A, WGS84Ellipsoid.ONE_OVER_F, x, y, z);
		return pt instanceof LatLongWithHeight ? 
				new LatLongWithHeight(llh.getNorthSouth(), llh.getEastWest(), llh.h) : 
					new LatLong(llh.getNorthSouth(), llh.getEastWest());
	}
	public Coordinate convertFromWGS84(Coordinate ll) {
		double height = ll instanceof LatLongWithHeight ? ((LatLongWithHeight)ll).getHeight() : 0;
		Xyz xyz = geoid2xyz(WGS84Ellipsoid.EARTH_RADIUS_A, WGS84Ellipsoid.ONE_OVER_F, ll.getNorthSouth(), ll.getEastWest(), height);
		// This is the inverse of convertToWGS84: the translation is removed first, then the
		// rotation is undone with its signs flipped.
		double x = (xyz.x - dx) * dscale;
		double y = (xyz.y - dy) * dscale;
		double z = (xyz.z - dz) * dscale;
		double xn = (x - rx * y + rx * z);
		double yn = (ry * x + y - ry * z);
		double zn = (-rz * x + rz * y + z);
		PhiLambdaH llh = xyz2geoid(EARTH_RADIUS_A, ONE_OVER_F, xn, yn, zn);
		return ll instanceof LatLongWithHeight ? 
				new LatLongWithHeight(llh.getNorthSouth(), llh.getEastWest(), llh.h) : 
					new LatLong(llh.getNorthSouth(), llh.getEastWest());
	}
	public String getXMLName() { return "Chatham"; }
	public boolean isDatumFor(Element coord, String tagName, String datum, String coordSys)
	{
		// Claims only lat-long tags whose datum name is Chatham; the element and coordinate system
		// are not looked at.
		return tagName.equals("lat-long") && getXMLName().equals(datum);
	}
}
