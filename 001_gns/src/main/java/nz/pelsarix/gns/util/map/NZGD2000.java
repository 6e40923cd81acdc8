/*
 * Reuses the WGS84 datum unchanged, giving it its own name, database id 28 and WKT parsing through
 * NorthingEasting.
 */
package nz.pelsarix.gns.util.map;

public class NZGD2000 extends WGS84 {
	
	public String getName() {
		return "NZGD2000";
	}
	
	public int getDatabaseId() {
		return 28;
	}

	public Coordinate parseWKT(String wkt) {
		return NorthingEasting.parseWKT(wkt);
	}

}
