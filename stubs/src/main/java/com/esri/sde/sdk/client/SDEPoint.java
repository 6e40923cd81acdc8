// Stand-in for the ArcSDE Java client's SDEPoint (not served by any registry): a plain x/y pair.
package com.esri.sde.sdk.client;

public class SDEPoint {
    private final double x;
    private final double y;

    public SDEPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
