/*
 * A list of parsed features plus the FEATURECOUNT that came with them; appendFeatures merges a
 * further page into it.
 */
package nz.pelsarix.gns.gis.ims;

import java.util.Vector;

public class Features extends Vector<Feature> {
	private static final long serialVersionUID = 20050818L;

	private FeatureCount count;
	
	public Features(int initialSize) {
		super(initialSize);
	}
	
	void setFeatureCount(FeatureCount count) {
		this.count = count;
	}
	
	public FeatureCount getFeatureCount() {
		return count;
	}
	
	public void appendFeatures(Features newFeatures) {
		addAll(newFeatures);
		FeatureCount newCount = newFeatures.getFeatureCount();
		// Counts add and hasmore comes from the newer page: 100 then 50 with hasmore false gives
		// 150 and false.
		count = new FeatureCount(String.valueOf(count.getCount() + newCount.getCount()),String.valueOf(newCount.hasMore()));
	}
}
