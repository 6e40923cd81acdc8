/*
 * Defines the Mt York Local Circuit transverse mercator grid on the NZGD49 datum. The constructor
 * fixes its projection parameters, and the class reports its name and database id.
 */
package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * MtYork transverse mercator grid reference.
 *
 */
public class MtYork extends TransverseMercator
{
  public MtYork ()
    {
    setScaleFactor (1);
    setMeridian (167.7388618);
    setLatitudeOrigin (-45.56372617);
    setFalseEast (300000.0);
    setFalseNorth (700000.0);
    setDatum(new NZGD49());
    }

  @Override
  public String getName()
    {
    return "Mt York Local Circuit";
    }
  @Override
  public int getDatabaseId()
    {
    return 64;
    }
  }
