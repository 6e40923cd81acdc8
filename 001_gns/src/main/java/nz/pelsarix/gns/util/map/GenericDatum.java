package nz.pelsarix.gns.util.map;

/**
 * Base datum that converts between any two datums by going through NZGD49 latitude and longitude.
 */
public abstract class GenericDatum implements Datum {
    /**
     * The default behaviour is to suport all conversions by going to NZGD49 LatLong and then to the target
     * datum.
     * 
     * @param datum The datum to convert to.
     * @param pt The coordinate in this datum to convert.
     * @return The coordinate expressed in datum coordinates.
     */
    public Coordinate convertToDatum(Datum datum, Coordinate pt) {
        return datum.convertFromNZGD49(convertToNZGD49(pt));
    }

    /**
     * The default behaviour is to suport all conversions by going to NZGD49 LatLong and then to this
     * datum.
     * 
     * @param datum The datum to convert from.
     * @param pt The coordinate in the given datum to convert.
     * @return The coordinate expressed in this datum's coordinates.
     */
    public Coordinate convertFromDatum(Datum datum, Coordinate pt) {
        return convertFromNZGD49(datum.convertToNZGD49(pt));
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
    	// Equality depends only on the runtime class, so any two instances of one class are equal,
    	// and a subclass never equals its parent.
    	return o != null && o.getClass().equals(getClass());
    }
}
