/*
 * Supplies the NZGD49 latitude/longitude datum on the Hayford ellipsoid constants. Conversions
 * between datums here pass through NZGD49, so its own NZGD49 methods hand values back unchanged.
 * Converting to or from another datum therefore calls only that datum's NZGD49 methods.
 */
package nz.pelsarix.gns.util.map;

import org.w3c.dom.Element;

public class NZGD49 extends LatLongDatum implements HayfordEllipsoid {
	
	public String getName() {
		return "NZGD49";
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
		return new LatLong(pt);
	}

	public Coordinate convertFromNZGD49(LatLong ll) {
		return ll;
	}

	public Coordinate convertToDatum(Datum datum, Coordinate pt) {
		return datum.convertFromNZGD49(new LatLong(pt));
	}

	public Coordinate convertFromDatum(Datum datum, Coordinate pt) {
		return datum.convertToNZGD49(pt);
	}
	
	public boolean equals(Object o) {
		return o instanceof NZGD49;
	}

	public int getDatabaseId() {
		return 29;
	}

	public String getXMLName() {
		return "NZGD49";
	}

	/**
	 * Matches only lat-long elements whose datum is NZGD49; coord and coordSys are not consulted.
	 */
	public boolean isDatumFor(Element coord, String tagName, String datum, String coordSys) {
		return tagName.equals("lat-long") && getXMLName().equals(datum);
	}

		
}
