/*
 * Holds a FEATURECOUNT's values: a missing count becomes Integer.MIN_VALUE, and hasMore is true
 * only for the exact text "true".
 */
package nz.pelsarix.gns.gis.ims;

public class FeatureCount {
	private int count;
	private boolean hasMore;
	
	public FeatureCount(String count, String hasMore) {
		this.count = count==null ? Integer.MIN_VALUE : Integer.parseInt(count);
		this.hasMore = "true".equals(hasMore);
	}
	
	public int getCount() {
		return count;
	}
	
	public boolean hasMore() {
		return hasMore;
	}
}
