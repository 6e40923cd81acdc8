package nz.pelsarix.gns.util.map;

import java.awt.geom.Point2D;

import nz.pelsarix.gns.core.xml.XMLUtils;

import org.w3c.dom.Element;

/**
 * A Mercator Cylindrical projection.  The only method currently
 * implemented is the "2sp" method, where a meridian (where there is
 * no scale factor) is defined.  
 * 
 */
public class Mercator extends NorthingEastingDatum {
	
    /**
     * Stored in radians. setMeridian and getMeridian convert to and from degrees, so 180 degrees
     * is kept as pi.
     */
    private double theta0;
    private double fe;
    private double fn;
	private Datum datum;

	/**
	 * Create a new Mercator Projection.  The projection will have
	 * a meridian of zero, a false north of zero, a false east of
	 * zero, and a datum of WGS84.
	 */
    public Mercator(){
		setMeridian(0);
		setFalseEast(0);
		setFalseNorth(0);
		setDatum(new WGS84());
    }

	/**
	 * Create a new Mercator Projection.  The projection will have
	 * a datum of WGS84.
	 * 
	 * @param meridian the meridian (in degrees)
	 * @param fEast the false east
	 * @param fNorth the false north
	 */
    public Mercator(double meridian, double fEast, double fNorth){
		setMeridian(meridian);
		setFalseEast(fEast);
		setFalseNorth(fNorth);
		setDatum(new WGS84());
    }

	/**
	 * Create a new Mercator Projection
	 * 
	 * @param meridian the meridian (in degrees)
	 * @param fEast the false east
	 * @param fNorth the false north
	 * @param datum the underlying datum
	 */
    public Mercator(double meridian, double fEast, double fNorth, Datum datum){
		setMeridian(meridian);
		setFalseEast(fEast);
		setFalseNorth(fNorth);
		setDatum(datum);
    }
    
    public double getEarthRadiusA() {
    	return datum.getEarthRadiusA();
    }
    
    public double getEarthRadiusB() {
    	return datum.getEarthRadiusB();
    }

    public double getEccentricity(){
		return datum.getEccentricity();
    }

	/**
	 * Set the meridian of this projection (in degrees)
	 * 
	 * @param meridian the meridian (in degrees)
	 */
    public void setMeridian(double meridian){
		theta0 = (Math.PI/180)*meridian;
    }
    
	/**
	 * Get the meridian for this projecion (in degrees)
	 * 
	 * @return the meridian (in degrees)
	 */
    public double getMeridian(){
		return theta0 * (180/Math.PI);
    }

	/**
	 * Set the false east for this projection.
	 * 
	 * @param fe the false east
	 */
    public void setFalseEast(double fe){
		this.fe = fe;
    }
    
	/**
	 * Get the false east for this projection.
	 * 
	 * @return the false east
	 */
    public double getFalseEast(){
		return fe;
    }

	/**
	 * Set the false north for this projection.
	 * 
	 * @param fn the false north
	 */
    public void setFalseNorth(double fn){
		this.fn = fn;
    }
    
	/**
	 * Get the false north for this projection.
	 * 
	 * @return the false north
	 */
    public double getFalseNorth(){
		return fn;
    }

    /**
     * Set the datum of this projection
     * @param datum The new datum
     */
    public void setDatum(Datum datum){
    	this.datum = datum;
    }
    
    /**
     * Get the datum of this projection
     * @return The datum
     */
    public Datum getDatum(){
    	return datum;
    }
    

	/**
	 * Convert a Lat/Long (in degrees) to Mercator Projection coordinates.  The result
	 * will be in northings and easings, measured in the same units as the False north
	 * and False east of this projection.
	 * <br>
	 * This method will not raise an exception if an erroneous value is entered.
	 */
    public Point2D convertFromLatLong(double lat, double lon) {
		// Negative longitudes are moved into the range 0 to 360 before the meridian is subtracted,
		// so -10 becomes 350.
		if (lon<0)
	    	lon+=360;
		double theta = (Math.PI/180)*lon;
		double phi = (Math.PI/180)*lat;
		double x = (getEarthRadiusA()*(theta - theta0)) + fe;
		// ts is 1 at the equator, so the log term is zero there. As latitude nears 90 it falls
		// toward zero, which gives an infinite northing rather than an exception.
		double ts = tsfnz(getEccentricity(), phi, Math.sin(phi));
		double y = fn - getEarthRadiusA()*Math.log(ts);
		return new Point2D.Double(x, y);
    }
    
	/**
	 * Convert a Lat/Long (in degrees) to Mercator Projection coordinates.  The result
	 * will be in northings and easings, measured in the same units as the False north
	 * and False east of this projection.
	 * <br>
	 * This method will not raise an exception if an erroneous value is entered.
	 */	
    public Point2D convertFromLatLong (Point2D pt){
    	return convertFromLatLong(pt.getY(), pt.getX());
    }

    /**
     * Returns tan(pi/4 - phi/2) divided by ((1 - e sin phi)/(1 + e sin phi))^(e/2). For phi = 0
     * this is tan(pi/4)/1 = 1.
     */
    private double tsfnz(double eccent, double phi, double sinphi){
		double con = eccent*sinphi;
		double com = eccent/2;
		con = Math.pow(((1-con)/(1+con)), com);
		return Math.tan(.5*((Math.PI/2)-phi))/con;
    }

	/**
	 * Convert a set of Mercator Projection coordinates into a Lat/Long (in degrees).
	 * The input is expected to be in the same units as the False north
	 * and False east of this projection.
	 * <br>
	 * This method will not raise an exception if an erroneous value is entered, but
	 * it <em>may</em> return a NaN for some or all of the result.
	 */
    public Point2D convertToLatLong(double northing, double easting) {
		double x = easting - fe;
		double y = northing - fn;
		// Inverts the log step of convertFromLatLong. A northing offset of zero gives ts = 1,
		// which calcphi turns into latitude 0.
		double ts = Math.exp(-1*y/getEarthRadiusA());
		double lon = (theta0 + x/getEarthRadiusA())*(180/Math.PI);
		Point2D point = new Point2D.Double();
		// If calcphi does not converge, the point keeps its initial (0, 0) and the wrap above 180
		// is skipped. Longitude is never wrapped below -180.
		try{
		    double lat = calcphi(getEccentricity(), ts)*(180/Math.PI);
		    if (lon>180)
		    	lon-=360;
		    // x holds longitude and y holds latitude, which is the order the Point2D overloads
		    // read back.
		    point.setLocation(lon, lat);
		}catch (Exception e){    		
		}
		return point;
    }
    
	/**
	 * Convert a set of Mercator Projection coordinates into a Lat/Long (in degrees).
	 * The input is expected to be in the same units as the False north
	 * and False east of this projection.
	 * <br>
	 * This method will not raise an exception if an erroneous value is entered, but
	 * it <em>may</em> return a NaN for some or all of the result.
	 */
    public Point2D convertToLatLong(Point2D pt){
    	return convertToLatLong(pt.getY(), pt.getX());
    }

    /**
     * Fixed-point iteration starting from the spherical estimate 2 atan(ts). It makes at most 16
     * passes and stops when two successive values differ by no more than 1e-9 radians. A NaN ts
     * never meets the test, so it ends in the exception.
     */
    private double calcphi(double eccent, double ts) throws Exception{
		double eccnth = eccent/2;
		double phi = (Math.PI/2)-2*Math.atan(ts);
		double con, dphi;
		for (int i=0; i<=15; i++){
		    con = eccent*Math.sin(phi);
		    dphi = (Math.PI/2)-2*Math.atan(ts*Math.pow(((1-con)/(1+con)), eccnth));
		    if (Math.abs(phi-dphi)<=0.000000001)
		    	return dphi;
		    phi = dphi;
		}
		throw new Exception();
    }

	public String getStringFor(Coordinate pt) {
		if(!coordinateAcceptable(pt)) {
			throw new InvalidCoordinateException("Mercator Coordinates must be expressed as NorthingEasting");
		}
		// Easting comes first, and parseCoordinate reads the two parts back in the same order.
		return pt.getEastWest() + "|" + pt.getNorthSouth();
	}

	public String getHumanStringFor(Coordinate pt) {
		return getStringFor(pt).replaceAll("\\|", " ") + " (" + getHumanName() + ")";
	}
	
	public String getNorthingStringFor(Coordinate pt) {
		if(!coordinateAcceptable(pt)) {
			throw new InvalidCoordinateException("Mercator Coordinates must be expressed as NorthingEasting");
		}
		return String.valueOf(pt.getNorthSouth());
	}
	
	public String getEastingStringFor(Coordinate pt) {
		if(!coordinateAcceptable(pt)) {
			throw new InvalidCoordinateException("Mercator Coordinates must be expressed as NorthingEasting");
		}
		return String.valueOf(pt.getEastWest());
	}

	public Coordinate parseCoordinate(String str) {
		// Without a "|", indexing bits[1] throws ArrayIndexOutOfBoundsException. A non-numeric
		// part throws NumberFormatException.
		String[] bits = str.split("\\|"); 
		return new NorthingEasting(
				Double.parseDouble(bits[1]),
				Double.parseDouble(bits[0])
		);
	}

	public boolean coordinateAcceptable(Coordinate c) {
		return c instanceof NorthingEasting;
	}
	
	public Class preferredCoordinate() {
		return NorthingEasting.class;
	}
	
	public String getName() {
		// Includes all three parameters, so projections that differ in any of them get distinct
		// names.
		return "Mercator projection.  Meridian: " + getMeridian() + " False North: " + fn + " False East: " + fe;
	}
	
	public String getHumanName() {
		return getName();
	}
	
	public int getDatabaseId() {
		return -1;
	}

	public LatLong convertToNZGD49(Coordinate pt) {
		if(!coordinateAcceptable(pt)) {
			throw new InvalidCoordinateException("Mercator Coordinates must be expressed as NorthingEasting");
		}
		// The projected point is on this projection's datum, so the latitude and longitude are
		// passed to that datum to reach NZGD49.
		Point2D ll = convertToLatLong(pt.getNorthSouth(), pt.getEastWest());
		return datum.convertToNZGD49(new LatLong(ll.getY(), ll.getX()));
	}

	public Coordinate convertFromNZGD49(LatLong ll) {
		// The datum must return a LatLong here, or this cast fails.
		LatLong datumll = (LatLong) datum.convertFromNZGD49(ll);
		Point2D pt = convertFromLatLong(datumll.getNorthSouth(), datumll.getEastWest());
		// NorthingEasting takes the northing first, so y goes before x.
		return new NorthingEasting(pt.getY(), pt.getX());
	}

    public String asXML(Coordinate coord){
		return null;
    }

	public Coordinate getCoordinateFromXML(Element coord) {
		return new NorthingEasting(
				Double.parseDouble(XMLUtils.getTagValue("northing", coord)),
				Double.parseDouble(XMLUtils.getTagValue("easting", coord))
		);
	}

	public boolean isMapSheetSystem() {
		return false;
	}

	public boolean isDatumFor(Element coord, String tagName, String datum, String coordSys) {
		return false;
	}
    
}
