package nz.pelsarix.gns.gis.ims;

import com.esri.aims.mtier.io.ConnectionProxy;
import com.esri.aims.mtier.model.envelope.Envelope;
import com.esri.aims.mtier.model.map.Layers;
import com.esri.aims.mtier.model.map.Map;
import com.esri.aims.mtier.model.map.layer.FeatureLayer;
import com.esri.aims.mtier.model.map.layer.Layer;
import com.esri.aims.mtier.model.map.layer.renderer.symbol.Symbol;

import java.net.URL;

public class IMSMap {        
	// A map proxy object
	private Map map = null;
	
	/**
     * Method IMSMap sets up the map object ready to be customised
     * 
     * @param imsServer - the IMS server e.g. http://gis.example/servlet/com.esri.esrimap.Esrimap
     * @param service - the name of the service e.g. shallow
     * @param dpi - the number of pixel per inch that the image should be created with
     *
     */	
	private void setupMap(URL imsServer, String service, int dpi) throws Exception {
		ConnectionProxy cp = new ConnectionProxy();
		cp.setConnectionType(1);
		cp.setService(service);
		cp.setUrl(imsServer);		
		cp.setDisplayMessages(false);
		map = new Map();
		map.setConnectionProxy(cp);
		map.initMap(cp, dpi, true, true, true, true);
	}
	
	/**
     * Constructor IMSMap
     * 
     * @param imsServer - the IMS server e.g. http://gis.example/servlet/com.esri.esrimap.Esrimap
     * @param service - the name of the service e.g. shallow
     *
     */	
	public IMSMap(URL imsServer, String service) throws Exception {
		setupMap(imsServer,service,72); // 72 DPI default
	}
	
	/**
     * Constructor IMSMap
     * 
     * @param imsServer - the IMS server e.g. http://gis.example/servlet/com.esri.esrimap.Esrimap
     * @param service - the name of the service e.g. shallow
     * @param width - width in pixels of the map
     * @param height - height in pixels of the map
     *
     */	
	public IMSMap(URL imsServer, String service, long width, long height) throws Exception {
		setupMap(imsServer,service,72);
		setWidth(width);
		setHeight(height);		
	}
	
	/**
     * Constructor IMSMap
     * 
     * @param imsServer - the IMS server e.g. http://gis.example/servlet/com.esri.esrimap.Esrimap
     * @param service - the name of the service e.g. shallow
	 * @param dpi - the number of pixel per inch that the image should be created with
     *
     */	
	public IMSMap(URL imsServer, String service, int dpi) throws Exception {
		setupMap(imsServer,service,dpi);
	}
	
	/**
     * Constructor IMSMap
     * 
     * @param imsServer - the IMS server e.g. http://gis.example/servlet/com.esri.esrimap.Esrimap
     * @param service - the name of the service e.g. shallow
     * @param dpi - the number of pixel per inch that the image should be created with
     * @param width - width in pixels of the map
     * @param height - height in pixels of the map
     *
     */	
	public IMSMap(URL imsServer, String service, int dpi, long width, long height) throws Exception {
		setupMap(imsServer,service,dpi);
		setWidth(width);
		setHeight(height);
	}
	
	/**
     * Method setHeight
     * 
     * @param height - height in pixels of the map
     *
     */	
	public void setHeight(long height) {
		map.setHeight(height);
	}
	
	/**
     * Method setWidth
     * 
     * @param width - width in pixels of the map
     *
     */	
	public void setWidth(long width) {
		map.setWidth(width);
	}
	
	/**
     * Method reset - resets the extents of the map so the
	 * full initial extent is displayed
     *
     */		
	public void reset() {
		map.reset();
	}
	
	/**
     * Method setSelectedFeatures - displays featres selected by
	 * the where clause in the specified layer using the specified symbol
     * 
     * @param layerID - the ID of the layer (0 based to map.getLayers())
     * @param whereClause - the AO where clause to select the features
     * @param zoom - whether to zoom to the selected features or not
     * @param sym - the symbol to draw with
     *
     */	
	public void setSelectedFeatures(int layerID, String whereClause, boolean zoom, Symbol sym){
		// Remove any previous highlight layers
		removeHighlightLayers();
		FeatureLayer fLayer = (FeatureLayer)map.getLayers().item(layerID);
		map.displayFeatures(fLayer,whereClause,zoom,sym);
	}
	
	/**
     * Method removeHighlightLayers - automatically called by
	 * IMSMap.setSelectedFeatures
     *
     */		
	public void removeHighlightLayers(){
		Layers layers = map.getLayers();
		for (int i=layers.getCount()-1;i>=0;i--){
			if (layers.item(i).getName().equals("HighlightLayer")) {
				layers.remove(i);
			}
		}
	}
	
	/**
     * Method setExtent - sets the extents of the map output
     * 
     * @param extent - the envelope of the extents required for the output image
     *
     */			
	public void setExtent(Envelope extent) {		
		map.doZoomToExtent(extent);				
	}
	
	/**
     * Method zoomByDistance
     * Zooms in (or out) by adding (or subtracting) the specified number of units to the
	 * map envelope. For example, if distance = 1000 then the envelope would be zoomed 
	 * in by 1000 units on each border.
     * 
     * @param distance - the zoom distance
     *
     */				
	public void zoomByDistance(long distance) {
		Envelope env = getExtent();
		// Get MBR of extent
		Envelope env2 = new Envelope();
		env2.setMinX(env.getMinX() + distance);
		env2.setMaxX(env.getMaxX() - distance);
		env2.setMinY(env.getMinY() + distance);
		env2.setMaxY(env.getMaxY() - distance);
		setExtent(env2);
	}
	
	/**
     * Method zoom - zooms in or out by the given zoom factor
     * 
     * @param zoom - the zoom factor to use to zoom
     *
     */		
	public void zoom(long zoom) {
		map.doZoom(zoom);
	}
	
	/**
     * Method getExtent - the envelope in data units of the map output extent
     *
     */		
	public Envelope getExtent() {
		return map.getEnvelope();
	}
	
	/**
     * Method getLayerIDByName - gets the ID (in map.getLayers(), 0 based) of the layer
	 * with the name specified (case sensitive). Returns -1 if not found.
     *
     */	
	public int getLayerIDByName(String layerName){
		for (int i=0;i<map.getLayers().getCount();i++){
			if (layerName.equals(map.getLayers().item(i).getName())) {
				return i;
			}
		}
		return -1;
	}
	
	/**
     * Method setLayerVisible - sets the layer visibility
     *
     */	
	public void setLayerVisible(int layerID, boolean visible) {
		Layer lyr = map.getLayers().item(layerID);
		lyr.setVisible(visible);
	}
	
	/**
     * Method getURL
     *
     * @returns String - URL of the created map output
     *
     */	
	public String getURL(){
		map.refresh();
		return map.getMapOutput().getURL();
	}
	
	/**
     * Method getMap - returns a aims map object to provide direct access to the
	 * map object of AIMS (i.e. if the methods in this module are not flexible
	 * enough).
     *
     * @returns Map - a aims map object
     *
     */	
	public Map getMap() {
		return this.map;
	}
	
	/**
     * Static method getURL 
     * This method completes the following process:
	 * Creates a new IMSMap object
     * sets the extents to displayed    
     * refreshes the map
     * 
     * @param extent - envelope of the extents of the image to be created (or null for default)
     * @param imsServer - the IMS server e.g. http://gis.example/servlet/com.esri.esrimap.Esrimap
     * @param service - the name of the service e.g. regional
     * @param imageWidth - the width in pixels of the image
     * @param imageHeight - the height in pixels of the image
     *
     * @returns String - the URL of the created image to display
     *
     */	
	public static String getURL(Envelope extent,String imsServer,String service,int imageWidth,int imageHeight) throws Exception {
		IMSMap map = new IMSMap(new URL(imsServer), service,imageWidth,imageHeight);
		if (extent!=null)
			map.setExtent(extent);
		return map.getURL();
	}
	
	/**
     * Static method getURL 
     * This method completes the following process:
	 * Creates a new IMSMap object
     * sets up highlight features using the where clause provided
     * setting up highlighted layer using the where clause and also highlighting     
	 * Zooms to the features selected by the where clause, enlarged by the buffer amount specified.
	 * Note: A negative buffer value zooms in.
     * 
     * @param imsServer - the IMS server e.g. http://gis.example/servlet/com.esri.esrimap.Esrimap
     * @param service - the name of the service e.g. regional
	 * @param layerID - the ID of the layer to get the selected features from (0 based to map.getLayers())
     * @param whereClause - SQL where clause to select the features to highlight and zoom into
	 * @param buffer - the size in units to buffer from the MBR of the features before zooming into them
     * @param sym - the symbol to draw the selected features with
     * @param imageWidth - the width in pixels of the image
     * @param imageHeight - the height in pixels of the image
     * @returns String - the URL of the created image to display
     *
     */		
	public static String getURL(String imsServer,String service,int layerID,String whereClause,long buffer,Symbol sym,int imageWidth,int imageHeight)  throws Exception {
		IMSMap map = new IMSMap(new URL(imsServer), service,imageWidth,imageHeight);
		map.setSelectedFeatures(layerID, whereClause , true, sym);
		map.zoomByDistance((buffer*-1)); // turn the number negative
		return map.getURL();
	}
}
