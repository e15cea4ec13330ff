/*
 * Small DOM helpers. One parses a string into a Document, refusing DOCTYPE declarations where the
 * parser supports that. One reads a node's text. One finds the first node with a given tag name by
 * depth-first search.
 */
package my.cybelix.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlUtils {
	
	public static Document parseDocument(String body) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// refuse DTDs so that no external entities get resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not support this feature
		}
		DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		// When the feature was accepted, a DOCTYPE in the body makes parse throw SAXException.
		return documentBuilder.parse(new InputSource(new StringReader(body)));
	}

	/**
	 * Attribute nodes give their value, and other nodes give the value of their first child, e.g.
	 * <a>x</a> gives "x". A null node or a node without children gives "". An element as first
	 * child gives null, since elements have no node value.
	 */
	public static String getNodeText(Node node) {
		String text = "";
		if (node != null) {
			if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
				Attr attribute = (Attr) node;
				text = attribute.getValue();
			} else {
				Node textNode = node.getFirstChild();
				if (textNode != null) {
					text = textNode.getNodeValue();
				}
			}
		}
		return text;
	}
	
	/**
	 * Pre-order search that returns node itself when its name matches. Otherwise it returns the
	 * first match among the descendants in document order, or null. node must not be null. Names
	 * are compared exactly, prefix included.
	 */
	public static Node findNode(Node node, String tagName) {
		Node result = null;
		if (!node.getNodeName().equals(tagName)) {
			NodeList chlid = node.getChildNodes();
			for (int n = 0, cnt = chlid.getLength(); n < cnt; n++) {
				result = findNode(chlid.item(n), tagName);
				if (result != null) {
					break;
				}
			}
		} else {
			result = node;
		}
		return result;
	}
}
