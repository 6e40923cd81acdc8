// Stand-in for the ArcIMS Java connector's Layers (not served by any registry): the map's layers
// in drawing order.
package com.esri.aims.mtier.model.map;

import com.esri.aims.mtier.model.map.layer.Layer;

import java.util.ArrayList;
import java.util.List;

public class Layers {
    private final List<Layer> layers = new ArrayList<Layer>();

    public int getCount() {
        return layers.size();
    }

    public Layer item(int index) {
        return layers.get(index);
    }

    public void remove(int index) {
        layers.remove(index);
    }

    void add(Layer layer) {
        layers.add(layer);
    }
}
