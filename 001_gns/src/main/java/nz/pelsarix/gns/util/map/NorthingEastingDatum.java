/*
 * Gives northing and easting datums WKT point parsing through NorthingEasting.
 */
package nz.pelsarix.gns.util.map;

public abstract class NorthingEastingDatum extends GenericDatum {
    public Coordinate parseWKT(String wkt) {
        return NorthingEasting.parseWKT(wkt);
    }
}
