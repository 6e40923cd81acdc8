/*
 * Queries features from an ArcIMS service. The constructor points a ConnectionProxy at the server
 * and service. Each getFeatures call builds an ArcXML GET_FEATURES request as a DOM document,
 * sends it through that proxy and parses the reply with AXLUtils. The proxy is the only state: it
 * is set once and shared by every call.
 */
package nz.pelsarix.gns.gis.ims;

import com.esri.aims.mtier.io.AuthenticationException;
import com.esri.aims.mtier.io.ConnectionParameterException;
import com.esri.aims.mtier.io.ConnectionProxy;
import com.esri.aims.mtier.io.http.UnableToPingEsrimapException;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import nz.pelsarix.gns.core.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IMSQuery {
	private ConnectionProxy proxy;
	private void setup(URL imsServer, String service) throws Exception
	{
		proxy = new ConnectionProxy();
		proxy.setConnectionType(1);
		proxy.setUrl(imsServer);
		// The Query custom service parameter is appended to the service name, so callers pass the
		// bare service name.
		proxy.setService(service+"&CustomService=Query");
	}

	public IMSQuery(URL imsServer, String service) throws Exception
	{
		setup(imsServer, service);
	}

	public Features getFeatures(int layerId, Shape spatialIntersect, String whereClause) throws UnableToPingEsrimapException, IOException, AuthenticationException, ConnectionParameterException
	{
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			//<ARCXML version="1.1">
			Element axlElement = doc.createElement("ARCXML");
			axlElement.setAttribute("version","1.1");
			doc.appendChild(axlElement);
			//  <REQUEST>
			Element request = doc.createElement("REQUEST");
			axlElement.appendChild(request);
			//    <GET_FEATURES geometry="true" outputmode="xml">
			Element getFeatures = doc.createElement("GET_FEATURES");
			getFeatures.setAttribute("geometry","true");
			getFeatures.setAttribute("outputmode","xml");
			request.appendChild(getFeatures);
			//      <LAYER id="1">
			Element layer = doc.createElement("LAYER");
			layer.setAttribute("id",String.valueOf(layerId));
			getFeatures.appendChild(layer);
			// With no shape the request is a plain QUERY. Otherwise it is a SPATIALQUERY that also
			// carries a spatial filter. Either way, the where attribute is set only when a clause
			// is given.
			Element query = doc.createElement(spatialIntersect == null ? "QUERY":"SPATIALQUERY");
			if(whereClause != null) query.setAttribute("where",whereClause);
			getFeatures.appendChild(query);
			if(spatialIntersect != null)
			{
//				        <SPATIALFILTER relation="area_intersection">
				Element filter = doc.createElement("SPATIALFILTER");
				filter.setAttribute("relation","area_intersection");
				query.appendChild(filter);
//				          <ENVELOPE minx="..." miny="..." maxx="..." maxy="...">
				if(!(spatialIntersect instanceof Rectangle2D)) throw new UnsupportedOperationException("Haven't got around to coding non-rectangular shapes yet");
				Element env = doc.createElement("ENVELOPE");
				Rectangle2D rect = (Rectangle2D)spatialIntersect;
				env.setAttribute("minx", String.valueOf(rect.getX()));
				env.setAttribute("miny", String.valueOf(rect.getY()));
				// The envelope maxima are origin plus size: a rectangle at (10, 20) with width 5
				// and height 3 gives minx 10, miny 20, maxx 15, maxy 23.
				env.setAttribute("maxx", String.valueOf(rect.getX()+rect.getWidth()));
				env.setAttribute("maxy", String.valueOf(rect.getY()+rect.getHeight()));
				filter.appendChild(env);
			}
			
			String xml = proxy.send(XMLUtils.getXML(doc));
			return AXLUtils.getFeatures(xml);
		} catch (ParserConfigurationException e) {
		} catch (FactoryConfigurationError e) {
		}
		// This is reached only when a DOM builder cannot be created, and the caller then gets null
		// instead of Features.
		return null;
	}
}
