/*
 * Gives a building's coordinates and soil class; calculateMMI needs non-positive latitude.
 */
package nz.pelsarix.gns.mmicalc.model;

public interface Building {

    public abstract float getLatitude();

    public abstract float getLongitude();

    public SoilClass getSoilClass();

}
