package nz.pelsarix.gns.core.xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML helpers: DOM look-ups, serialisation, and plain-text scanning of XML responses.
 */
public class XMLUtils {

    private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=/>]+)\\s*=\\s*\"([^\"]*)\"");

    private XMLUtils() {}

    /**
     * @return the trimmed text of the first descendant element called tag, or null if there is
     * none.
     */
    public static String getTagValue(String tag, Element parent) {
        Element element = getElementByTagName(parent, tag);
        return element == null ? null : element.getTextContent().trim();
    }

    /**
     * @return the first descendant element, at any depth, called tag, or null if there is none.
     */
    public static Element getElementByTagName(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    public static String getXMLFragment(Element element) throws IOException {
        return serialise(element, true);
    }

    public static String getXML(Document doc) throws IOException {
        return serialise(doc, false);
    }

    private static String serialise(Node node, boolean omitDeclaration) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            throw new IOException(e);
        }
    }

    /**
     * Finds the first element &lt;tag ...&gt; at or after from.
     * @param includeTag false for the text between the start and end tags; true for the element's
     * own text from &lt;tag through its end tag, or through /&gt; when it closes itself.
     * @return the text, or null when there is no such element.
     */
    public static String getElementContents(String xml, String tag, int from, boolean includeTag) {
        int start = findStartTag(xml, tag, from);
        if (start < 0) return null;
        int startEnd = xml.indexOf('>', start);
        if (startEnd < 0) return null;
        if (xml.charAt(startEnd - 1) == '/') {
            return includeTag ? xml.substring(start, startEnd + 1) : "";
        }
        String endTag = "</" + tag + ">";
        int end = xml.indexOf(endTag, startEnd);
        if (end < 0) return null;
        return includeTag ? xml.substring(start, end + endTag.length()) : xml.substring(startEnd + 1, end);
    }

    /**
     * @return the attributes of the first &lt;tag ...&gt; at or after from, name to value; empty
     * when there is no such element.
     */
    public static Hashtable<String, String> getAttributes(String tag, String xml, int from) {
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        int start = findStartTag(xml, tag, from);
        if (start < 0) return attributes;
        int end = xml.indexOf('>', start);
        Matcher m = ATTRIBUTE.matcher(xml.substring(start + tag.length() + 1, end < 0 ? xml.length() : end));
        while (m.find()) {
            attributes.put(m.group(1), m.group(2).replace("&quot;", "\"").replace("&apos;", "'")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        return attributes;
    }

    private static int findStartTag(String xml, String tag, int from) {
        String open = "<" + tag;
        for (int i = xml.indexOf(open, from); i >= 0; i = xml.indexOf(open, i + 1)) {
            int next = i + open.length();
            if (next == xml.length() || " \t\r\n/>".indexOf(xml.charAt(next)) >= 0) return i;
        }
        return -1;
    }
}
