// Stand-in for the ArcIMS Java connector's Layer (not served by any registry): a map layer's
// server id, name and visibility.
package com.esri.aims.mtier.model.map.layer;

public class Layer {
    private final String id;
    private final String name;
    private boolean visible = true;

    public Layer(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
