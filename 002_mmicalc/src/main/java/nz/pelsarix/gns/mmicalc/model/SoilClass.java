/*
 * Exposes a soil class as an integer, which the amplification formula measures against class 3.
 */
package nz.pelsarix.gns.mmicalc.model;

public interface SoilClass {

    public abstract int getSoilClass();

}
