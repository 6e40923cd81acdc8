package nz.pelsarix.gns.util.map;

import org.w3c.dom.Element;

/**
 * This is a WGS84 instance of LatLong. It can be directly converted to and from
 * NZGD49
 */
public class WGS84 extends LatLongDatum implements WGS84Ellipsoid {
    // WGS84 - NZGD49 transformation constants
    protected static final double rx    = -2.278624301214819e-06,
                                  ry    = 4.84813681109536e-07,
                                  rz    = -4.964492094561648e-06,
                                  dx    = 59.47, dy = -5.04, dz = 187.44, dscale = 1.0000045993;

    public String getName() {
        return "WGS84";
    }

    public double getEarthRadiusA() {
        return EARTH_RADIUS_A;
    }

    public double getEarthRadiusB() {
        return EARTH_RADIUS_B;
    }

    public double getEccentricity() {
        return ECCENTRICITY;
    }
    
    public LatLong convertToNZGD49(Coordinate pt) {
        if(!coordinateAcceptable(pt))
            throw new IllegalArgumentException("WGS84 must be expressed in latitude and longitude");

        // Plain LatLong points are converted at height 0.
        LatLongDatum.Xyz xyz = geoid2xyz(EARTH_RADIUS_A, ONE_OVER_F, pt.getNorthSouth(), pt.getEastWest(), pt instanceof LatLongWithHeight ? ((LatLongWithHeight)pt).getHeight() : 0);           
        // The forward direction subtracts the shift, then scales, then applies the linearised
        // small-angle rotation.
        double x = (xyz.x-dx)*dscale, y = (xyz.y-dy)*dscale, z = (xyz.z-dz)*dscale;
        double xn = x - rz*y + ry*z,
               yn = y + rz*x - rx*z,
               zn = z - ry*x + rx*y;
        // The NZGD49 side is on the Hayford ellipsoid.
        LatLongDatum.PhiLambdaH llh = xyz2geoid(HayfordEllipsoid.EARTH_RADIUS_A, HayfordEllipsoid.ONE_OVER_F, xn, yn, zn);
        // The result type follows the input type, so height is kept only when it was given.
        return pt instanceof LatLongWithHeight ? (new LatLongWithHeight(llh.getNorthSouth(), llh.getEastWest(), llh.h)) : new LatLong(llh.getNorthSouth(), llh.getEastWest());
    }

    public Coordinate convertFromNZGD49(LatLong ll) {
        LatLongDatum.Xyz xyz = geoid2xyz(HayfordEllipsoid.EARTH_RADIUS_A, HayfordEllipsoid.ONE_OVER_F, ll.getNorthSouth(), ll.getEastWest(), ll instanceof LatLongWithHeight ? ((LatLongWithHeight)ll).getHeight() : 0);
        // This reverses the forward transform in mirrored order: the rotation with opposite signs,
        // then division by the scale, then adding the shift back.
        double x = xyz.x + rz*xyz.y - ry*xyz.z,
               y = xyz.y - rz*xyz.x + rx*xyz.z,
               z = xyz.z + ry*xyz.x - rx*xyz.y;
        x = x/dscale+dx;
        y = y/dscale+dy;
        z = z/dscale+dz;
        LatLongDatum.PhiLambdaH llh = xyz2geoid(EARTH_RADIUS_A, ONE_OVER_F, x, y, z);
        return (ll instanceof LatLongWithHeight) ? new LatLongWithHeight(llh.getNorthSouth(), llh.getEastWest(), llh.h) : new LatLong(llh.getNorthSouth(), llh.getEastWest());
    }

    public Coordinate convertToDatum(Datum datum, Coordinate pt) {
        // A datum that converts directly is used in preference to the general route in the
        // superclass.
        if(datum instanceof DirectWGS84Converter) {
            return ((DirectWGS84Converter)datum).convertFromWGS84(pt);
        } else {
            return super.convertToDatum(datum, pt);
        }
    }

    public Coordinate convertFromDatum(Datum datum, Coordinate pt) {
        if(datum instanceof DirectWGS84Converter) {
            return ((DirectWGS84Converter)datum).convertToWGS84(pt);
        } else {
            return super.convertFromDatum(datum, pt);
        }
    }

    public int getDatabaseId() {
        return 73;
    }

    /**
     * Get the name to look for in an xml coordinate element
     *
     * @return the name
     */
    public String getXMLName() {
        return getName();
    }

    /**
     * Is the passed coord element handled by this instance of Datum?
     *
     * @param coord the coordinate element
     * @param tagName the found tag name
     * @param datum the datum name
     * @param coordSys the coordinate systems name
     * @return true if this instance of Datum handles the given element
     */
    public boolean isDatumFor(Element coord, String tagName, String datum, String coordSys) {

        return tagName.equals("lat-long")
               && getXMLName().equals(datum);

    }
}
