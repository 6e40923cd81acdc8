// Stand-in for the ArcSDE Java client's SeCoordinateReference (not served by any registry): an
// opaque token that shapes carry; it does no projection.
package com.esri.sde.sdk.client;

public class SeCoordinateReference {
}
