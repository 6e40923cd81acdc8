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
 * Attributes:  Name     Value                   Entity
 * Datum        NZGD49
 * False east   457199.20730801433 metres.
 * False north  457199.20730801433 metres.
 * Latitude origin  -44 degrees
 * Meridian 171.5E  degrees
 * Scale factor 1
 * </pre>
 */
public class NZYardSthIsl extends TransverseMercator {
    /**
     * Metres per yard for this grid. Multiplying converts yards to metres; dividing converts back.
     */
    private static final double YARD_TO_METRE = 0.9143984146160287;

    /**
     * Default constructor
     */
    public NZYardSthIsl() {
        setScaleFactor(1);
        setMeridian(171.5);
        setLatitudeOrigin(-44);
        // The parent projection works in metres, so the false origin is in metres.
        // 457199.20730801433 / YARD_TO_METRE is 500000 yards, used for both east and north.
        setFalseEast(457199.20730801433);
        setFalseNorth(457199.20730801433);
        setDatum(new NZGD49());
    }

    @Override
    public String getName() {
        return "NZ Yard SthIsl";
    }

    /**
     * For displaying to user.
     *
     * @return A label for humans. Default is same as name.
     */
    @Override
    public String getHumanName() {
        return "NZ Yard South Island";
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

    @Override
    public int getDatabaseId() {
        return 33;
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
        // Yards become metres before the parent projects, e.g. 500000 yards becomes 457199.21 m,
        // the false origin.
        NorthingEasting metricPt = new NorthingEasting(pt.getNorthSouth()
                * YARD_TO_METRE, pt.getEastWest() * YARD_TO_METRE);
        return super.convertToNZGD49(metricPt);
    }

    /**
     * Get coordinates from lat/lon then convert northings/eastings from
     * metres back to yards.
     *
     * @param ll The NZGD49 geographic coordinate.
     * @return NZ Yard SthIsl coordinates.
     */
    @Override
    public Datum.Coordinate convertFromNZGD49(Datum.LatLong ll) {
        // The parent returns metres; dividing by YARD_TO_METRE gives yards.
        NorthingEasting metricPt = (NorthingEasting) super.convertFromNZGD49(ll);
        return new NorthingEasting(metricPt.getNorthSouth() / YARD_TO_METRE,
                metricPt.getEastWest() / YARD_TO_METRE);
    }
}
// end of NZYardSthIsl.java
