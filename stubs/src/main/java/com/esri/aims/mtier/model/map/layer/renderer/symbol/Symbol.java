// Stand-in for the ArcIMS Java connector's Symbol (not served by any registry): a type the caller
// passes through; the stand-in server draws nothing, so it holds nothing.
package com.esri.aims.mtier.model.map.layer.renderer.symbol;

public class Symbol {
}
