package nz.pelsarix.gns.util.map;

import java.io.Serializable;
import java.math.BigDecimal;

import org.w3c.dom.Element;

/**
 * Datum is an interface defining a coordinate system where all elements of a Datum must
 * have exactly the same datum and coordinate system. This interface should also
 * be used to provide database connectivity for the coordinate system as well as provide
 * method for validating of the numeric order between coordinates.  This interface should also
 * be used for converting between samples. <br /> <br />
 * 
 * All names that end with a 'String' suffix are used to provide parsing information.  All
 * functions that start with 'get' provide display information.
 */
public interface Datum {
	/**
	 * Returns a formatted string for the passed coordinate.
	 */
	public String getStringFor(Coordinate coord);
	/**
	 * Returns the Northing value the passed coordinate in a suitable format for use in a map sheet.
	 * @param coord the Coordinate to convert to a string
	 * @return the string representation of the point
	 */
	public String getNorthingStringFor(Coordinate coord);
	/**
	 * Returns the Easting value the passed coordinate in a suitable format for use in a map sheet.
	 * @param coord the Coordinate to convert to a string
	 * @return the string representation of the point
	 */
	public String getEastingStringFor(Coordinate coord);
	/**
	 * Returns a human readable formatted string for the passed coordinate.
	 */
	public String getHumanStringFor(Coordinate coord);
	/**
	 * Returns the Coordinate representation of the passed string.
	 */
	public Coordinate parseCoordinate(String s);
	/**
	 * Returns the Coordinate representation of the passed WKT string.
	 */
	public Coordinate parseWKT(String wkt);
	/**
	 * Returns true if the coordinate is acceptable for this datum.
	 * @param coord the coordinate to check
	 */
	public boolean coordinateAcceptable(Coordinate coord);
	/**
	 * Returns the preferred coordinate class for this Datum.
	 */
	public Class preferredCoordinate();
	/**
	 * Returns the name of the datum.
	 */
	public String getName();
	/**
	 * Returns the human readable name of the datum.
	 */
	public String getHumanName();
	/**
	 * Returns the primary key of the datum
	 */
	public int getDatabaseId();
	/**
	 * Returns the LatLong approximate representation of this Coordinate in NZGD49, geodesic height
	 * if possible.
	 */
	public LatLong convertToNZGD49(Datum.Coordinate pt);
	/**
	 * Returns an approximate representation of this Coordinate using this datum, geodesic
	 * height if possible.
	 */
	public Coordinate convertFromNZGD49(LatLong ll);
	/**
	 * Returns an approximate representation of this Coordinate using an alternative datum,
	 * geodesic height if possible.
	 */
	public Coordinate convertToDatum(Datum datum, Coordinate pt);
	/**
	 * Returns an approximate representation of this Coordinate from an alternative datum,
	 * geodesic height if possible.
	 */
	public Coordinate convertFromDatum(Datum datum, Coordinate pt);
	/**
	 * Returns true if the passed object is the same datum.
	 */
	public boolean equals(Object datum);
	/**
	 * Return the radius at the equator of the ellipsoid used to represent the
	 * datum in meters. For a spherical datum this is its radius.
	 */
	public double getEarthRadiusA();
	/**
	 * Return the polar radius of the ellipsoid used to represent the
	 * datum in meters. For a spherical datum this should return -1
	 */
	public double getEarthRadiusB();
	/**
	 * Return the eccentricity of the ellipsoid used to represent the
	 * datum. For a spherical datum this should be -1.
	 */
	public double getEccentricity();
	/**
	 * Returns the specified coordinate as an XML snippet.
	 */
	public String asXML(Coordinate c);
	/**
	 * Creates a coordinate from an XML snippet.
	 * @param c the coordinate XML
	 * @return a Coordinate created
	 */
	public Coordinate getCoordinateFromXML(Element c);
	/**
	 * Returns true if the XML snippet is for this datum.
	 * 
	 * @param coord the coordinate XML
	 * @param tagName the name of the subtag encapsulating the coordinates['lat-long' or 'mapsheet']
	 * @param datum the datum name
	 * @param coordSys the co-ordinate type ['deg' or 'dms']
	 * @return true if the coordinate should be dumped out using this datum
	 */
	public boolean isDatumFor(Element coord, String tagName, String datum, String coordSys);
	/**
	 * Returns true if this datum represents a map sheet system like UTM or NZTM
	 * @return true if the datum is a map sheet system
	 */
	public boolean isMapSheetSystem();
	/**
	 * Used to store all information for a specific coordinate.  This coordinate representation should
	 * only be used inside a specific Datum so that all points in the map are by default in the same
	 * coordinate and datum.
	 */
	interface Coordinate {
		/**
		 * Returns the north-south value, negative for south
		 */
		public double getNorthSouth();
		/**
		 * Returns the east-west value, negative for west
		 */
		public double getEastWest();
	
		/**
		 * Text forms of the signed values.
		 */
		public String getNorthSouthString();
		public String getEastWestString();
	}
	/**
	 * A coordinate that also carries a map sheet name.
	 */
	interface MapSheetCoordinate extends Coordinate
	{
		public String getMapSheet();
	}
	/**
	 * Stores a latitude/longitude coordinate as absolute values with hemisphere flags.
	 */
	class LatLong implements Coordinate, Serializable {
		/**
		 * Magnitudes are stored as non-negative values, and the hemisphere is held in the flags.
		 * For example, -41.5 is stored as lat 41.5 with isSouth true, and the getters return the
		 * sign again.
		 */
		double lat, lon;
		boolean isSouth, isWest;
		private static final int MINUTES_PER_DEGREE = 60;
		private static final int SECONDS_PER_MINUTE = 60;
		private static final int SECONDS_PER_DEGREE = MINUTES_PER_DEGREE * SECONDS_PER_MINUTE;
		/**
		 * Takes signed decimal degrees. A negative value means south or west.
		 */
		public LatLong(double lat, double lon)
		{ setNorthSouth(lat); setEastWest(lon); }
		public double getNorthSouth() { return isSouth ? -lat : lat; }
		public String getNorthSouthString() { return String.valueOf(getNorthSouth()); }
		public double getEastWest() { return isWest ? -lon : lon; }
		public String getEastWestString() { return String.valueOf(getEastWest()); }
		public void setNorthSouth(double lat) { this.lat = Math.abs(lat); this.isSouth = (lat < 0); }
		public void setEastWest(double lon) { this.lon = Math.abs(lon); this.isWest = (lon < 0); }
		/**
		 * @return a human readable version of the latitude and longitude
		 */
		public String toString() { return getEastWestString()+" "+getNorthSouthString(); }
		/**
		 * The sign comes only from the degree arguments, and minutes and seconds are added as
		 * given. For example, (-41, 30, 0.0) gives 41.5 south. Because int -0 equals 0, a value
		 * between 0 and -1 degrees cannot be made south here.
		 */
		public LatLong(int latDeg, int latMin, double latSec, int lonDeg, int lonMin, double lonSec) {
			lat  = Math.abs(latDeg) + (double)latMin / MINUTES_PER_DEGREE + latSec / SECONDS_PER_DEGREE;
			lon  = Math.abs(lonDeg) + (double)lonMin / MINUTES_PER_DEGREE + lonSec / SECONDS_PER_DEGREE;
			isSouth = (latDeg < 0);
			isWest = (lonDeg <0);
		}
		public LatLong(Datum.Coordinate c) {
			this.lat  = Math.abs(c.getNorthSouth());
			this.lon  = Math.abs(c.getEastWest());
			this.isSouth = (c.getNorthSouth() < 0);
			this.isWest = (c.getEastWest() < 0);
		}
		// generic routines.
		public int getLongDeg() { return (int)(isWest ? -Math.floor(lon) : Math.floor(lon)); }
		public int getLatDeg() { return (int)(isSouth ? -Math.floor(lat) : Math.floor(lat)); }
		/**
		 * Minutes come from the fractional degrees. For example, 41.51 gives 0.51 * 60 = 30.6, so
		 * 30.
		 */
		public int getLongMin() { return (int)Math.floor((lon % 1.) * MINUTES_PER_DEGREE); }
		public int getLatMin() { return (int)Math.floor((lat % 1.) * MINUTES_PER_DEGREE); }
		/**
		 * Seconds come from the fractional minutes times 60. For example, 30.6 minutes gives about
		 * 36 seconds.
		 */
		public double getLongSec() { return (((lon % 1.) * MINUTES_PER_DEGREE) % 1.) * MINUTES_PER_DEGREE; }
		public double getLatSec() { return (((lat % 1.) * MINUTES_PER_DEGREE) % 1.) * MINUTES_PER_DEGREE; } 
		/**
		 * The value is rounded to `places` decimals of a second before it is split, so seconds
		 * that round up to 60 carry into the minutes and degrees. Seconds are written as plain
		 * digits, padded to two integer digits, then cut to places + 3 characters. For example,
		 * 5.5 with 2 places becomes "05.50".
		 */
		public String getLatAsDegMinSec(int places)
		{
			long multiplier = (long)Math.pow(10, places);
			long units = Math.round(lat * SECONDS_PER_DEGREE * multiplier);
			String sSeconds = BigDecimal.valueOf((double)(units % (SECONDS_PER_MINUTE * multiplier)) / multiplier).toPlainString();
			if(sSeconds.indexOf(".")==-1) sSeconds = "."+sSeconds;
			while(sSeconds.indexOf(".")<2) sSeconds = "0"+sSeconds;
			while(sSeconds.length() < places+3) sSeconds += "0";
			sSeconds = sSeconds.substring(0,places+3);
			return String.valueOf(units / (SECONDS_PER_DEGREE * multiplier))+'\u00b0'+
				String.valueOf(units / (SECONDS_PER_MINUTE * multiplier) % MINUTES_PER_DEGREE)+"'"+sSeconds+"\""+
				(isSouth ? "S" : "N");
		}
		/**
		 * Same formatting as the latitude version, with W or E in place of S or N.
		 */
		public String getLongAsDegMinSec(int places)
		{
			long multiplier = (long)Math.pow(10, places);
			long units = Math.round(lon * SECONDS_PER_DEGREE * multiplier);
			String sSeconds = BigDecimal.valueOf((double)(units % (SECONDS_PER_MINUTE * multiplier)) / multiplier).toPlainString();
			if(sSeconds.indexOf(".")==-1) sSeconds = "."+sSeconds;
			while(sSeconds.indexOf(".")<2) sSeconds = "0"+sSeconds;
			while(sSeconds.length() < places+3) sSeconds += "0";
			sSeconds = sSeconds.substring(0,places+3);
			return String.valueOf(units / (SECONDS_PER_DEGREE * multiplier))+'\u00b0'+
				String.valueOf(units / (SECONDS_PER_MINUTE * multiplier) % MINUTES_PER_DEGREE)+"'"+sSeconds+"\""+
				(isWest ? "W" : "E" );
		}
		/**
		 * The magnitude is rounded to `places` decimals and followed by a hemisphere letter. For
		 * example, 41.2865 with 2 places gives "41.29°S".
		 */
		public String getLatAsDecDegree(int places)
		{
			long multiplier = (long)Math.pow(10, places);
			double latitude = (double)(Math.round(lat * multiplier)) / multiplier;
			return String.valueOf(latitude) +'\u00b0'+
			(isSouth ? "S" : "N");
		}
		public String getLongAsDecDegree(int places)
		{
			long multiplier = (long)Math.pow(10, places);
			double longitude = (double)(Math.round(lon * multiplier)) / multiplier;
			return String.valueOf(longitude)+'\u00b0'+(isWest ? "W" : "E");
		}
	}
	// end Latitude-Longitude coordinate
}
