/*
 * Defines the Mt York 2000 Local Circuit transverse mercator grid on the WGS84 datum. The
 * constructor fixes its projection parameters, and the class reports its name and database id.
 */
package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.TransverseMercator;
import nz.pelsarix.gns.util.map.WGS84;

/**
 * MtYork2000 transverse mercator grid reference for WGS 1984 datum.
 *
 */
public class MtYork2000 extends TransverseMercator
{
  public MtYork2000 ()
    {
    setScaleFactor (1);
    setMeridian (167.7386111);
    setLatitudeOrigin (-45.56361111);
    setFalseEast (400000.0);
    setFalseNorth (800000.0);
    setDatum(new WGS84());
    }
    
  @Override
  public String getName()
    {
    return "Mt York 2000 Local Circuit";
    }
  @Override
  public int getDatabaseId()
    {
    return 65;
    }
  }
