package nz.pelsarix.gns.util.map.tm;

import nz.pelsarix.gns.util.map.Datum;
import nz.pelsarix.gns.util.map.InvalidCoordinateException;
import nz.pelsarix.gns.util.map.NZGD49;
import nz.pelsarix.gns.util.map.NorthingEasting;
import nz.pelsarix.gns.util.map.TransverseMercator;

/**
 * An avoidable coordinate system using metric (for conversion purposes) to
 * and from NZGD49 geodetic system to eastings and northings.
 *
 * <pre>
 * Attributes:   Name     Value                  Entity
 * Datum        NZGD49
 * False east    274319.5243848086 metres
 * False north  365759.36584641144 metres
 * Latitude origin  -39 degrees
 * Meridian 175.5E  degrees
 * Scale factor     1
 * </pre>
 */
public class NZYardNthIsl extends TransverseMercator {
    /**
     * Metres per yard for this grid. Multiplying converts yards to metres; dividing converts back.
     */
    private static final double YARD_TO_METRE = 0.9143984146160287;

    /**
     * Default constructor
     */
    public NZYardNthIsl() {
        setScaleFactor(1);
        setMeridian(175.5);
        setLatitudeOrigin(-39);
        // The parent projection works in metres, so the false origin is given in metres.
        // 274319.5243848086 / YARD_TO_METRE is 300000 yards east, and 365759.36584641144 /
        // YARD_TO_METRE is 400000 yards north.
        setFalseEast(274319.5243848086);
        setFalseNorth(365759.36584641144);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "NZ Yard NthIsl";
    }

    /**
     * For displaying to user.
     *
     * @return A label for humans. Default is same as name.
     */
    @Override
    public String getHumanName() {
        return "NZ Yard North Island";
    }

    @Override
    public int getDatabaseId() {
        return 70;
    }

    /**
     * Get a string for the northing component of this coordinate.
     *
     * @param pt The coordinate including a northing.
     * @return String representation of northing.
     */
    @Override
    public String getNorthingStringFor(Datum.Coordinate pt) {
        if (!coordinateAcceptable(pt)) {
            throw new InvalidCoordinateException("Transverse "
                    + "Mercator Coordinates must be expressed as NorthingEasting");
        }
        // The cast drops the fraction toward zero, e.g. 123456.9 becomes "123456N".
        return ((int) pt.getNorthSouth()) + "N";
    }

    /**
     * Get a string for the easting component of this coordinate.
     *
     * @param pt The coordinate including an easting.
     * @return String representation of easting.
     */
    @Override
    public String getEastingStringFor(Datum.Coordinate pt) {
        if (!coordinateAcceptable(pt)) {
            throw new InvalidCoordinateException("Transverse "
                    + "Mercator Coordinates must be expressed as NorthingEasting");
        }
        return ((int) pt.getEastWest()) + "E";
    }

    /**
     * Convert from yard to metric, call parent to convert to and from
     * lat/long.
     *
     * @param pt Original coordinate. Must be NorthingEasting in Yards but may
     * be any Datum.
     * @return Point on NZGD49 datum.
     */
    @Override
    public Datum.LatLong convertToNZGD49(Datum.Coordinate pt) {
        if (!coordinateAcceptable(pt)) {
            throw new InvalidCoordinateException("Transverse "
                    + "Mercator Coordinates must be expressed as NorthingEasting");
        }
        // Yards become metres before the parent projects, e.g. 300000 yards east becomes 274319.52
        // m, the false easting.
        NorthingEasting metricPt = new NorthingEasting(pt.getNorthSouth()
                * YARD_TO_METRE, pt.getEastWest() * YARD_TO_METRE);
        return super.convertToNZGD49(metricPt);
    }

    /**
     * Get coordinates from lat/lon then convert northings/eastings from
     * metres back to yards.
     *
     * @param ll The NZGD49 geographic coordinate.
     * @return NZ Yard NthIsl coordinates.
     */
    @Override
    public Datum.Coordinate convertFromNZGD49(Datum.LatLong ll) {
        // The parent returns metres; dividing by YARD_TO_METRE gives yards.
        NorthingEasting metricPt = (NorthingEasting) super.convertFromNZGD49(ll);
        return new NorthingEasting(metricPt.getNorthSouth() / YARD_TO_METRE,
                metricPt.getEastWest() / YARD_TO_METRE);
    }
}
// end of NZYardNthIsl.java
