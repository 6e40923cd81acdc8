/*
 * Static helpers for ArcXML text and request documents. getFeatureCount and getFeatures scan a
 * response string directly, without a DOM parser, into FeatureCount and Features objects, while
 * the featurelimit and beginrecord helpers edit the GET_FEATURES element of a request document.
 * getUniqueFeaturesBy parses a response and drops features with a repeated field value, wrapping
 * the parse in convertToXML and undoConvert so that '_', '.' and '#' in the text round-trip.
 */
package nz.pelsarix.gns.gis.ims;

import com.esri.aims.mtier.model.envelope.Envelope;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import nz.pelsarix.gns.core.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AXLUtils {

	private AXLUtils() { }
	
	/**
	 * Scans the raw text from the first "<FEATURECOUNT". The offsets 7 and 9 are the lengths of
	 * count= and hasmore= plus the opening double quote, so count="12" yields 12; the value ends
	 * at the next double quote.
	 */
	public static FeatureCount getFeatureCount(String xmlResponse) {
		int index = xmlResponse.indexOf("<FEATURECOUNT");
		int end = xmlResponse.indexOf(">",index);
		int countIndex = xmlResponse.indexOf("count=",index);
		// A missing attribute, or one found past the element's end, gives null.
		String count = countIndex == -1 || countIndex > end ? null : xmlResponse.substring(countIndex+7,xmlResponse.indexOf("\"",countIndex+7));
		int moreIndex = xmlResponse.indexOf("hasmore=",index);
		String hasMore = moreIndex == -1 || moreIndex > end ? null : xmlResponse.substring(moreIndex+9,xmlResponse.indexOf("\"",moreIndex+9));
		return new FeatureCount(count, hasMore);
	}
	
	public static Features getFeatures(String xmlResponse) {
		FeatureCount count = getFeatureCount(xmlResponse);
		Features f = new Features(count.getCount());
		f.setFeatureCount(count);
		// A count of 0 returns the empty list at once without looking for features.
		if (count.getCount()==0) return f;
		// Get features to parse
		String features = XMLUtils.getElementContents(xmlResponse,"FEATURES",0,false);
		// Each pass takes the first ENVELOPE and FIELDS in the remaining text and adds one
		// Feature. It then cuts the text after the next closing FEATURE tag, which is 10
		// characters long. The loop ends when no FIELDS is left.
		while (true) {
			String env = XMLUtils.getElementContents(features,"ENVELOPE",0,true);
			String fields = XMLUtils.getElementContents(features,"FIELDS",0,true);
			if (fields==null) break; // end
			f.add(new Feature((env==null ? null : parseEnvelope(env)),XMLUtils.getAttributes("FIELDS",fields,0)));
			features = features.substring(features.indexOf("</FEATURE>",(env==null ? 0 : env.length()) + fields.length())+10);
		}
		return f;
	}
	
	/**
	 * All four corner attributes must be present and numeric, or parseDouble throws.
	 */
	private static Envelope parseEnvelope(String env) {
		Envelope envelope = new Envelope();
		Hashtable<String,String> attrs = XMLUtils.getAttributes("ENVELOPE",env,0);
		envelope.setMinX(Double.parseDouble(attrs.get("minx")));
		envelope.setMaxX(Double.parseDouble(attrs.get("maxx")));
		envelope.setMinY(Double.parseDouble(attrs.get("miny")));
		envelope.setMaxY(Double.parseDouble(attrs.get("maxy")));
		return envelope;
	}
	
	/**
	 * The featurelimit attribute must be present: a missing one reads as the empty string and
	 * Integer.parseInt throws NumberFormatException.
	 */
	public static int getFeatureLimit(Document doc) {
		Element element = XMLUtils.getElementByTagName(doc.getDocumentElement(),"GET_FEATURES");
		return Integer.parseInt(element.getAttribute("featurelimit"));
	}
	
	public static void setFeatureLimit(Document doc, int limit) {
		Element element = XMLUtils.getElementByTagName(doc.getDocumentElement(),"GET_FEATURES");
		element.setAttribute("featurelimit",String.valueOf(limit));
	}

	public static void removeFeatureLimit(Document doc) {
		Element element = XMLUtils.getElementByTagName(doc.getDocumentElement(),"GET_FEATURES");
		element.removeAttribute("featurelimit");
	}
	
	public static void setBeginRecord(Document doc, int beginRecord) {
		Element element = XMLUtils.getElementByTagName(doc.getDocumentElement(),"GET_FEATURES");
		element.setAttribute("beginrecord",String.valueOf(beginRecord));
	}
	
	/**
	 * Keeps the first feature for each value of uniqueField, removes the FEATURE parents of later
	 * duplicates and sets FEATURECOUNT to the number kept. Example: values A, B, A keep two
	 * features and set count 2. A feature without the field reads as the empty string, so all such
	 * features count as one value. The field name is escaped like the text so it matches the
	 * escaped attribute names.
	 */
	public static String getUniqueFeaturesBy(String featuresXML, String uniqueField) throws SAXException, IOException, ParserConfigurationException, FactoryConfigurationError {
		String newXML = convertToXML(featuresXML);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities in the response
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(newXML)));
		uniqueField = convertToXML(uniqueField);
		Vector<String> already = new Vector<String>();
		// Removals are collected and done after the loop because the FIELDS list is live and would
		// shift under removal.
		Vector<Node> toRemove = new Vector<Node>();
		int newCount = 0;
		NodeList l = doc.getElementsByTagName("FIELDS");
		for (int i = 0; i < l.getLength(); i++) {
			Element element = (Element) l.item(i);
			String value = element.getAttribute(uniqueField);
			if (already.contains(value)) {
				toRemove.add(element.getParentNode());
			} else {
				already.add(value);
				newCount++;
			}
		}
		// this will get set to parentnode of first item in list
		Element featuresNode = null;
		if (toRemove.size() > 0)
			featuresNode = (Element) toRemove.elementAt(0).getParentNode();
		for (Node node  : toRemove) {
			featuresNode.removeChild(node);
		}
		l = doc.getElementsByTagName("FEATURECOUNT");
		((Element) l.item(0)).setAttribute("count", String.valueOf(newCount));
		return undoConvert(XMLUtils.getXML(doc));
	}
	
	/**
	 * The replacements apply to the whole text after the header, element content and attribute
	 * values included; '.' is escaped in the pattern because replaceAll takes a regular
	 * expression. Example: a_b.c# becomes a_ub_dc_h, and undoConvert turns it back.
	 */
	public static String convertToXML(String oldXML) {
		// Keep the xml header unconverted
		String newXML = "";
		if (oldXML.startsWith("<?")) {
			int index = oldXML.indexOf("?>") + 2;
			newXML = oldXML.substring(0, index);
			oldXML = oldXML.substring(index);
		}
		// '_' is escaped first, so every '_' afterwards starts an escape and undoConvert can tell
		// them apart: '_' becomes "_u", '.' "_d" and '#' "_h".
		newXML += oldXML.replaceAll("_", "_u").replaceAll("\\.", "_d");
		// '#' is replaced as well, undone by undoConvert
		newXML = newXML.replaceAll("#","_h");		
		return newXML;
	}
	/**
	 * Undoes the escapes with "_u" last, so a restored '_' cannot pair with the next letter into a
	 * false "_d" or "_h"; "_uh" stays "_h" instead of becoming "#".
	 */
	public static String undoConvert(String newXML) {
		newXML = newXML.replaceAll("_h", "#");
		return newXML.replaceAll("_d", ".").replaceAll("_u", "_");
	}
}
