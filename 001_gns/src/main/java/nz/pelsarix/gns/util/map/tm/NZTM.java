/*
 * Sets up a transverse Mercator projection on WGS84 with fixed scale, meridian, origin and false
 * offsets.
 */
package nz.pelsarix.gns.util.map.tm;

import java.awt.geom.Point2D;

import nz.pelsarix.gns.util.map.TransverseMercator;
import nz.pelsarix.gns.util.map.WGS84;

public class NZTM extends TransverseMercator
{
	public NZTM()
	{
		setScaleFactor( 0.9996 );
		setMeridian( 173.0 );
		setLatitudeOrigin( 0.0 );
		setFalseEast( 1600000 );
		setFalseNorth( 10000000 );
		setDatum( new WGS84() );
	}
	
	public String getName()
	{
		return "NZTM";
	}
	
	public String getHumanName()
	{
		return "New Zealand Transverse Mercator";
	}
	
	public int getDatabaseId()
	{
		return 71;
	}
	
	public Point2D convertFromLatLong( double lat, double lon )
	{
		// Maps west longitudes into 180..360, so -179 becomes 181, eight degrees east of the 173
		// meridian.
		if( lon < 0 )
		{
			lon += 360;	
		}
		return super.convertFromLatLong( lat, lon );
	}
}
