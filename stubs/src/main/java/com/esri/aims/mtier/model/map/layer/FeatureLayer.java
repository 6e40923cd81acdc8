// Stand-in for the ArcIMS Java connector's FeatureLayer (not served by any registry): a layer of
// features, optionally restricted by a where clause.
package com.esri.aims.mtier.model.map.layer;

public class FeatureLayer extends Layer {
    private final String where;

    public FeatureLayer(String id, String name, String where) {
        super(id, name);
        this.where = where;
    }

    public String getWhere() {
        return where;
    }
}
