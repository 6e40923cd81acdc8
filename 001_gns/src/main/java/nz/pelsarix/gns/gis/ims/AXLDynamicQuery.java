/*
 * Answers an ArcXML GET_FEATURES request for point features by reading a shapefile directly and
 * building the ArcXML response itself. setRequest parses or takes the request, closes any earlier
 * reader through clear and runs checkAXL, which validates the request and leaves the shapefile
 * reader and the query envelope in fields. getResponse then queries that reader and writes either
 * an ERROR element or a paged FEATURES element. The error field is shared state: a failure in
 * setRequest or in the query is stored there, and while it is set getResponse returns only the
 * error, so setRequest must come first. The static methods find or remove the dataset-bearing
 * layers in a request document.
 */
package nz.pelsarix.gns.gis.ims;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nz.pelsarix.gns.core.xml.XMLUtils;
import nz.pelsarix.gns.gis.ShapeFileReader;
import nz.pelsarix.gns.gis.ShapeRecord;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AXLDynamicQuery {
	/**
	 * Message reported by getResponse; null means the current request passed validation and no
	 * query has failed.
	 */
	private String error;
	private File workspaceFile;
	private ShapeFileReader reader;
	private Rectangle2D.Double envelope;
	/**
	 * Root of the current request; getResponse reads featurelimit, beginrecord, geometry and
	 * envelope from it again, so it must stay the document checkAXL validated.
	 */
	private Element axl;
	/**
	 * Total number of matches, before paging, from the last successful query; stays -1 until one
	 * succeeds and keeps its old value when a query fails.
	 */
	private int countFromLastQuery = -1;
	
	/**
	 * Parses the request text and hands it on to setRequest(Document); a parse failure is recorded
	 * in error and then rethrown unchanged.
	 */
	public void setRequest(String xml) throws IncompatibleAXLException, SAXException, IOException, ParserConfigurationException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities in the request
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			setRequest(factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
		} catch (SAXException sxe) {
			error = "AXL Parser: "+sxe.getMessage();
			throw sxe;
		} catch (IOException ioe) {
			error = "AXL Parser: "+ioe.getMessage();
			throw ioe;
		} catch (ParserConfigurationException pce) {
			error = "AXL Parser: "+pce.getMessage();
			throw pce;
		}
	}
	
	/**
	 * clear runs before checkAXL, so a failed check leaves no reader, workspace or envelope from
	 * an earlier request. Any exception from the check is stored as the error and rethrown wrapped
	 * in IncompatibleAXLException.
	 */
	public void setRequest(Document doc) throws IncompatibleAXLException {
		axl = doc.getDocumentElement();
		clear();
		try {
			checkAXL();
		} catch (Exception x) {
			setError(x.getMessage());
			throw new IncompatibleAXLException(x.getMessage(), x);
		}
	}
	
	
	private void clear() {
		error = null;
		workspaceFile = null;
		// Closing the old reader is best effort; a failure to close does not stop the new request
		// from being set up.
		if (reader!=null) try { reader.close(); } catch (Exception e) {}
		reader = null;
		envelope = null;
	}
	
	private void setError(String error) {
		this.error = error;
	}
	
	// Validate it is a valid dynamic query and get the featureclass and workspace
	// attributes to create a shapefilereader
	private void checkAXL() {
		Element getFeatures = XMLUtils.getElementByTagName(axl, "GET_FEATURES");
		if (getFeatures==null)
			throw new IllegalArgumentException("AXLQuery only handles GET_FEATURES requests");
		String outputMode = getFeatures.getAttribute("outputmode");
		// outputmode must be exactly "xml"; a missing attribute reads as the empty string and is
		// rejected.
		if ((outputMode.length()==0) || !outputMode.equals("xml"))
			throw new IllegalArgumentException("AXLQuery only supplies output in xml mode, set outputmode=\"xml\" in GET_FEATURES");
		// Get featurelimit attribute
		String featureLimit = getFeatures.getAttribute("featurelimit");
		// featurelimit and beginrecord are only checked to be integers here; getResponse parses
		// them again when paging.
		if (featureLimit.length()>0)
			try { Integer.parseInt(featureLimit); } catch (Exception e) { throw new IllegalArgumentException("Feature limit must be a number"); }
		// Get beginrecord attribute
		String beginrecord = getFeatures.getAttribute("beginrecord");
		if (beginrecord.length()>0)
			try { Integer.parseInt(beginrecord); } catch (Exception e) { throw new IllegalArgumentException("Beginning record must be a number"); }
		// Check workspaces and store the directories
		NodeList r = getFeatures.getElementsByTagName("SHAPEWORKSPACE");
		if (r.getLength()==0)
			throw new IllegalArgumentException("For a dynamic query you must specify the workspace");
		File[] workspaces = new File[r.getLength()];
		String[] workspaceNames = new String[r.getLength()];
		// Every SHAPEWORKSPACE must name an existing directory, including ones the dataset does
		// not use.
		for (int i=0; i < r.getLength(); i++) {
			Element workspace = (Element)r.item(i);
			workspaceNames[i] = workspace.getAttribute("name");
			workspaces[i] = new File(workspace.getAttribute("directory"));
			if ((!workspaces[i].exists()) || (!workspaces[i].isDirectory())) {
				throw new IllegalArgumentException("Specified shape workspace "+workspaceNames[i]+" does not exist");
			}
		}
		// Check layer
		r = getFeatures.getElementsByTagName("LAYER");
		Element layer = null;
		// The first LAYER that contains a DATASET is the one queried; later layers are ignored.
		for (int i=0; i < r.getLength(); i++) {
			Element n = (Element)r.item(i);
			NodeList r2 = n.getElementsByTagName("DATASET");
			if (r2.getLength() > 0) {
				layer = n;
				break;
			}
		}
		if (layer==null)
			throw new IllegalArgumentException("For a dynamic query you must specify the layer and its dataset");
		String layerType = layer.getAttribute("type");
		if ((layerType.length()==0) || (!layerType.equals("featureclass")))
			throw new IllegalArgumentException("For a query the layer must be a featureclass");
		// Check dataset
		Element dataset = XMLUtils.getElementByTagName(layer, "DATASET");
		if (dataset==null)
			throw new IllegalArgumentException("For a dynamic query you must specify the dataset");
		String datasetType = dataset.getAttribute("type");
		if ((datasetType.length()==0) || (!datasetType.equals("point")))
			throw new IllegalArgumentException("AXLQuery can only handle point datatypes at the present time");
		String workspace = dataset.getAttribute("workspace");
		
		// The dataset's workspace is matched by name against the SHAPEWORKSPACE list, and the
		// first matching name wins.
		for (int i=0; i < workspaceNames.length; i++) {
			if (workspace.equals(workspaceNames[i])) {
				workspaceFile = workspaces[i];
				break;
			}
		}
		if (workspaceFile==null) // no match found
			throw new IllegalArgumentException("Dataset workspace did not match any supplied workspace");
		String name = dataset.getAttribute("name");
		if (name.length()==0)
			throw new IllegalArgumentException("You must specify the dataset name");
		reader = new ShapeFileReader(workspaceFile, name, true);
		if (!reader.checkExists())
			throw new IllegalArgumentException("Specified shapefile "+name+" does not exist");
		
		Element query = XMLUtils.getElementByTagName(getFeatures, "SPATIALQUERY");
		if (query==null)
			throw new IllegalArgumentException("No spatial query defined");
		Element filter = XMLUtils.getElementByTagName(query, "SPATIALFILTER");
		if (filter==null)
			throw new IllegalArgumentException("No spatial filter defined");
		// This local shadows the envelope field, which is why the assignment below uses
		// this.envelope.
		Element envelope = XMLUtils.getElementByTagName(filter, "ENVELOPE");
		if (envelope==null)
			throw new IllegalArgumentException("No spatial filter envelope defined");
		try {
			// Missing corner attributes read as empty strings and make parseDouble throw. Example:
			// minx=170, maxx=175, miny=-45, maxy=-40 gives a rectangle at (170,-45) with width 5
			// and height 5.
			double maxX = Double.parseDouble(envelope.getAttribute("maxx"));
			double maxY = Double.parseDouble(envelope.getAttribute("maxy"));
			double minX = Double.parseDouble(envelope.getAttribute("minx"));
			double minY = Double.parseDouble(envelope.getAttribute("miny"));
			this.envelope = new Rectangle2D.Double(minX,minY,maxX-minX,maxY-minY);
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not determine envelope: "+(e.getMessage()==null ? "Required value missing" : e.getMessage()));
		}
	}
	
	/**
	 * Builds a fresh ARCXML 1.1 document on each call and reruns the bounding-box query, so
	 * calling it twice queries twice.
	 */
	public Document getResponse() throws ParserConfigurationException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		
		Element docElement = doc.createElement("ARCXML");
		docElement.setAttribute("version","1.1");
		doc.appendChild(docElement);
		
		Element response = doc.createElement("RESPONSE");
		docElement.appendChild(response);
		
		ShapeRecord[] result = null;
		if (error==null) {
			try {
				// If setRequest was never called the reader is null; the resulting exception is
				// caught below and becomes an ERROR response like any other query failure.
				result = reader.getRecordsBoundedBy(envelope);
				countFromLastQuery = result.length;
			} catch (Exception e) {
				error = "Unexpected error occured: "+e.getMessage();
			}
		}
		if (error!=null) { // return what I have immediately
			// The local element shadows the error field, so the message text is read through
			// this.error.
			Element error = doc.createElement("ERROR");
			error.setAttribute("machine","NA");
			error.setAttribute("processid","0");
			error.setAttribute("threadid","0");
			error.appendChild(doc.createTextNode(this.error));
			response.appendChild(error);
			return doc;
		}
		
		// Start creating output
		Element features = doc.createElement("FEATURES");
		response.appendChild(features);
		Element featureCount = doc.createElement("FEATURECOUNT");
		if (result.length==0) {
			// Return no features found message
			featureCount.setAttribute("count","0");
			featureCount.setAttribute("hasmore","false");
			features.appendChild(featureCount);
			return doc;
		}
		// Return found features
		
		// Calcuate feature limits
		Element getFeatures = XMLUtils.getElementByTagName(axl, "GET_FEATURES");
		String featureLim = getFeatures.getAttribute("featurelimit");
		// Without featurelimit every match is returned, and beginrecord is clamped into
		// 0..result.length.
		int featureLimit = featureLim.length()==0 ? result.length : Integer.parseInt(featureLim);
		String beginRec = getFeatures.getAttribute("beginrecord");
		// A begin record before the first or past the last is moved to that end.
		int beginRecord = beginRec.length()==0 ? 0 : Math.max(0, Math.min(Integer.parseInt(beginRec), result.length));
		
		// Geometry is included unless explicitly "false", while envelopes are included only when
		// explicitly "true".
		boolean geometry = !getFeatures.getAttribute("geometry").equals("false");
		boolean envelope = getFeatures.getAttribute("envelope").equals("true");
		
		// Example: 250 matches, beginrecord 100 and featurelimit 100 give records 100 to 199,
		// count 100 and hasmore true; beginrecord 200 gives records 200 to 249, count 50 and
		// hasmore false.
		int endRecord = Math.min(beginRecord+featureLimit,result.length); // retreiving from 0, therefore 0+100 returns 100 not 101
		for (int i=beginRecord; i < endRecord; i++) { 
			Element feature = doc.createElement("FEATURE");
			features.appendChild(feature);
			if (envelope) feature.appendChild(result[i].getEnvelope(doc));
			feature.appendChild(result[i].getFields(doc));
			if (geometry) feature.appendChild(result[i].getGeometry(doc));
		}
		
		// Append feature count
		featureCount.setAttribute("count",String.valueOf(endRecord-beginRecord));
		featureCount.setAttribute("hasmore",String.valueOf(endRecord<result.length));
		features.appendChild(featureCount);
		return doc;
	}
	
	/**
	 * Removes every LAYER element that contains a DATASET, the same layers isDynamicQuery looks
	 * for.
	 */
	public static void removeDynamicLayer(Document doc) {
		NodeList r = doc.getElementsByTagName("LAYER");
		// The list is live: walking it from the end keeps a removal from moving the next item.
		for (int i=r.getLength()-1; i >= 0; i--) {
			Element n = (Element)r.item(i);
			NodeList r2 = n.getElementsByTagName("DATASET");
			if (r2.getLength()>0) {
				n.getParentNode().removeChild(n);
			}
		}
	}
	
	public int getLastQueryCount() {
		return countFromLastQuery;
	}
	
	/**
	 * True when any LAYER contains a DATASET, the same test checkAXL uses to pick the queried
	 * layer.
	 */
	public static boolean isDynamicQuery(Document doc) {
		NodeList r = doc.getElementsByTagName("LAYER");
		for (int i=0; i < r.getLength(); i++) {
			Element n = (Element)r.item(i);
			NodeList r2 = n.getElementsByTagName("DATASET");
			if (r2.getLength()>0)
				return true;
		}
		return false;
	}
}
