/*
 * Converts New Zealand Map Grid northing/easting coordinates to and from NZGD49
 * latitude/longitude, and writes them as "easting|northing" strings and grid-ref XML. Going to the
 * grid, a CFI polynomial and the longitude offset form a complex value that the CFB1 polynomial
 * maps to offsets from the false origin N0/E0. Coming back, the CFB2 polynomial gives an estimate
 * that two Newton steps refine against CFB1, and a CFL polynomial recovers latitude.
 */
package nz.pelsarix.gns.util.map;

import nz.pelsarix.gns.core.xml.XMLUtils;
import nz.pelsarix.gns.util.math.ComplexNumber;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NZMG extends NorthingEastingDatum implements HayfordEllipsoid {
	
	// Hayford Ellipsoid
	
	public double getEarthRadiusA() {
		return EARTH_RADIUS_A;
	}

	public double getEarthRadiusB() {
		return EARTH_RADIUS_B;
	}

	public double getEccentricity() {
		return ECCENTRICITY;
	}

	/**
	 * In practice only the type matters, since checkCoord accepts every northing and easting.
	 */
	public boolean coordinateAcceptable(Coordinate c) {
		if(!(c instanceof NorthingEasting)) return false;
		double north = c.getNorthSouth();
		double east = c.getEastWest();
		return checkCoord(north, east);
	}
	
	public boolean checkCoord(double north, double east) {
		return true;
	}
	
	public Class preferredCoordinate() {
		return NorthingEasting.class;
	}
	
	// Coefficients for coord to LatLong
	
	private final static double[] CFL = {
		1.5627014243,
		0.5185406398,
		-0.03333098,
		-0.1052906,
		-0.0368594,
		0.007317,
		0.0122,
		0.00394,
		-0.0013
	};
	
	// Coefficients for LatLong to coord
	
	private final static double[] CFI = {
		0.6399175073, 
		-0.1358797613,
		0.063294409,
		-0.02526853,
        0.0117879,
        -0.0055161,
        0.0026906,
        -0.001333,
        0.00067,
        -0.00034
	};
	
	// False origin offsets for northings/eastings
	
	private final static double N0 = 6023150;
	private final static double E0 = 2510000;

	private final static ComplexNumber CFB1[] = {
			new ComplexNumber(0.7557853228, 0.0),
			new ComplexNumber(0.249204646, 0.003371507),
			new ComplexNumber(-0.001541739, 0.04105856),
			new ComplexNumber(-0.10162907, 0.01727609),
			new ComplexNumber(-0.26623489, -0.36249218),
			new ComplexNumber(-0.6870983, -1.1651967)
	};
	
	private final static ComplexNumber CFB2[] = {
			new ComplexNumber(1.3231270439, 0.0),
			new ComplexNumber(-0.577245789, -0.007809598),
			new ComplexNumber(0.508307513, -0.112208952),
			new ComplexNumber(-0.15094762, 0.18200602),
			new ComplexNumber(1.01418179, 1.64497696),
			new ComplexNumber(1.9660549, 2.5127645)
	};
	
	public final static double RADIANS_TO_DEGREES = 180 / Math.PI;
	public final static double DEGREES_TO_RADIANS = Math.PI / 180;

	public String getName() {
		return "NZMG";
	}

	public String getHumanName() {
		return "New Zealand Map Grid";
	}
	
	public LatLong convertToNZGD49(Coordinate pt) {
		if(!coordinateAcceptable(pt)) throw new IllegalArgumentException("NZMG must be expressed in northing and easting");
		// The real part is the scaled northing offset and the imaginary part the scaled easting
		// offset. Dividing by EARTH_RADIUS_A matches the multiply in convertFromNZGD49.
		ComplexNumber Z0 = new ComplexNumber((pt.getNorthSouth() - N0) / EARTH_RADIUS_A, (pt.getEastWest() - E0) / EARTH_RADIUS_A);
		ComplexNumber Z1 = new ComplexNumber(0.0, 0.0);
		ComplexNumber zn, ZD;
		// Horner evaluation leaves Z1 = Σ CFB2[i]·Z0^(i+1) for i = 0..5, with no constant term, so
		// Z0 = 0 gives Z1 = 0.
		for(int i = 5; i >=0; i--) {
			Z1.add(CFB2[i]);
			Z1.multiply(Z0);
		}
		// Two Newton steps on f(Z1) = Σ CFB1[j]·Z1^(j+1): zn builds Σ j·CFB1[j]·Z1^(j+1) + Z0 and
		// ZD builds f'(Z1), so zn/ZD = Z1 − (f(Z1) − Z0)/f'(Z1).
		for(int i = 1; i < 3; i++) {
			zn = ComplexNumber.multiply(CFB1[5], 5.0);
			ZD = ComplexNumber.multiply(CFB1[5], 6.0);
			for(int j = 4; j > 0; j--) {
				zn.multiply(Z1);
				zn.add(ComplexNumber.multiply(CFB1[j], j));
				ZD.multiply(Z1);
				ZD.add(ComplexNumber.multiply(CFB1[j], j+1));
			}
			zn.multiply(ComplexNumber.multiply(Z1, Z1));
			zn.add(Z0);
			ZD.multiply(Z1);
			ZD.add(CFB1[0]);
			Z1 = ComplexNumber.divide(zn, ZD);
		}
		// The imaginary part is the longitude offset in radians from 173°; the false origin (N0,
		// E0) gives Z1 = 0, so lon = 173 and lat = -41.
		double lon = 173 + Z1.i * RADIANS_TO_DEGREES;
		double lat = Z1.r;
		// Horner over CFL turns the real part back into the scaled latitude offset, and dividing
		// by .036 undoes the scaling applied in convertFromNZGD49.
		double sum = CFL[8];
		for(int i = 7; i >= 0; i--) {
			sum = sum * lat + CFL[i];
		}
		sum = (sum * lat) / .036;
		lat = -41.0 + sum;
		return new LatLong(lat, lon);
	}

	public Coordinate convertFromNZGD49(LatLong ll) {
		// Convert to radians, minus offset
		double dlt = (ll.getNorthSouth() + 41) * .036;
		double dln = (ll.getEastWest() - 173) * (DEGREES_TO_RADIANS);
	    
		// Estimate
		double sum = CFI[9];
		for(int i = 8; i >= 0; i--) {
			sum = sum * dlt + CFI[i];  
		}
		sum *= dlt;
		
		ComplexNumber Z1 = new ComplexNumber(sum, dln);
		ComplexNumber Z0 = new ComplexNumber(0.0, 0.0);
		
		// Evaluates Σ CFB1[i]·Z1^(i+1), the polynomial convertToNZGD49 inverts with its Newton
		// steps, before scaling by EARTH_RADIUS_A.
		for(int i = 5; i >=0; i--) {
			Z0.add(CFB1[i]);
			Z0.multiply(Z1);
		}
		Z0.multiply(EARTH_RADIUS_A);
		
		return new NorthingEasting(N0 + Z0.r, E0 + Z0.i);
	}
	
	public String getStringFor(Coordinate pt) {
		if(!coordinateAcceptable(pt)) throw new InvalidCoordinateException("NZMG Coordinates must be expressed as NorthingEasting");
		String ns = String.valueOf(pt.getNorthSouth());
		String ew = String.valueOf(pt.getEastWest());
		// The ".0" is trimmed only when both values end in it: 6023150.0 and 2510000.0 give
		// "2510000|6023150", but one fractional value keeps both as printed.
		if(ns.indexOf(".0") == ns.length() - 2 && ew.indexOf(".0") == ew.length() - 2){
			return ew.substring(0, ew.length() -2) + "|" + ns.substring(0, ns.length() -2);
		}
		else return ew + "|" + ns;
	}
	
	public String getHumanStringFor(Coordinate pt) {
		if(!coordinateAcceptable(pt)) throw new InvalidCoordinateException("NZMG Coordinates must be expressed as NorthingEasting");
		try {
			// Any exception, from the lookup, the conversion or the cast to TruncNorthingEasting,
			// falls back to the plain form without a map sheet; (int) truncates toward zero.
			TruncNorthingEasting tne = (TruncNorthingEasting) convertToDatum(DatumFactory.createDatum("NZMS260"), (NorthingEasting)pt);
			return "(" + tne.mapSheet + ") " + (int)pt.getEastWest() + " " + (int)pt.getNorthSouth() + " (" + getHumanName() + ")";
		} catch (Exception e) {
			return (int)pt.getEastWest() + " " + (int)pt.getNorthSouth() + " (" + getHumanName() + ")";
		}
	}
	
	public String getNorthingStringFor(Coordinate pt) {
		if(!coordinateAcceptable(pt)) throw new InvalidCoordinateException("NZMG Coordinates must be expressed as NorthingEasting");
		return (int)pt.getNorthSouth() + "mN";
	}
	
	public String getEastingStringFor(Coordinate pt) {
		if(!coordinateAcceptable(pt)) throw new InvalidCoordinateException("NZMG Coordinates must be expressed as NorthingEasting");
		return (int)pt.getEastWest() + "mE";
	}
	
	public Coordinate parseCoordinate(String str) {
		try {
			// Input is "easting|northing"; a string without '|' makes substring(0, -1) throw, and
			// that, a null string or a bad number all become InvalidCoordinateException.
			return new NorthingEasting(Double.parseDouble(str.substring(str.indexOf("|") + 1, str.length())), Double.parseDouble(str.substring(0, str.indexOf("|"))));
		} catch (Exception e) {
			throw new InvalidCoordinateException();
		}
	}
	
	public int getDatabaseId() {
		return 38;
	}

	public String asXML(Coordinate coord) {
		if(!coordinateAcceptable(coord)) {
			throw new InvalidCoordinateException("NZMG Coordinates must be expressed as NorthingEasting");
		}
		String ns = String.valueOf(coord.getNorthSouth());
		String ew = String.valueOf(coord.getEastWest());
		
		if(ns.indexOf(".0") == ns.length() - 2 && ew.indexOf(".0") == ew.length() - 2){
			ew = ew.substring(0, ew.length() - 2);
			ns = ns.substring(0, ns.length() - 2);
		} 

		return "<grid-ref>" +
		"<coord-sys>NZMG</coord-sys>" +
		"<northing>" + 
		ns +
		"</northing>" +
		"<easting>" +
		ew +
		"</easting></grid-ref>";
	}
	

	public Coordinate getCoordinateFromXML(Element coord) {
		return new NorthingEasting(
				Double.parseDouble(XMLUtils.getTagValue("northing", coord)),
				Double.parseDouble(XMLUtils.getTagValue("easting", coord))
		);
	}

	public boolean isMapSheetSystem() {
		return false;
	}

	public boolean isDatumFor(Element coord, String tagName, String datum, String coordSys) {
		// getElementsByTagName searches all descendants, so a map-series element anywhere under
		// coord marks a map-sheet reference that this datum declines.
		if(!tagName.equals("grid-ref")) return false;
		
		// Check we're not actually some kind of map series
		NodeList list = coord.getElementsByTagName("map-series");
		
		return "NZMG".equals(coordSys) && list.getLength() == 0;
	}

}
