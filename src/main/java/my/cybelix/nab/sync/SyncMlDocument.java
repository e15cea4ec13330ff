package my.cybelix.nab.sync;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Wrapper class for XML document
 */
@SuppressWarnings("WeakerAccess") public final class SyncMlDocument {
    /**
     * Stays null until createDocument or parseDocument runs, and every other instance method
     * dereferences it.
     */
    private Document document;

    /**
     * Creates empty document
     */
    public final void createDocument() throws SyncMlException {
        try {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.newDocument();
            // The root is always named SyncML. SyncRequest.toXml adds SyncHdr and SyncBody under
            // it.
            Element rootElement = document.createElement("SyncML");
            document.appendChild(rootElement);
        } catch (Exception e) {
            throw new SyncMlException(e);
        }
    }

    /**
     * Parses document from string. External entities and DTDs are not loaded where the parser allows to turn it off.
     */
    public final void parseDocument(final String xml) throws SyncMlException {
        try {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // This must run before newDocumentBuilder, because factory features only apply to
            // builders created afterwards.
            disableExternalEntities(documentBuilderFactory);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new SyncMlException(e);
        }
    }

    /**
     * Each feature is set in its own try, so an unsupported one does not stop the others from
     * being turned off.
     */
    private static void disableExternalEntities(final DocumentBuilderFactory factory) {
        final String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"};

        for (String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (ParserConfigurationException e) {
                // feature is not supported by this parser
            }
        }
    }

    public final Element getRootElement() {
        return document.getDocumentElement();
    }

    /**
     * @return Created element
     */
    public final Element createElement(final String tag) {
        return document.createElement(tag);
    }

    /**
     * @return All matching subelements of root element
     */
    public final Element[] getElementsByTag(final String tag) {
        return getElementsByTag(tag, document.getDocumentElement());
    }

    /**
     * @return All matching subelements of parent element
     */
    public static Element[] getElementsByTag(final String tag, final Element parent) {
        // getElementsByTagName searches all descendants, not only direct children, so nested
        // elements with the same name are included in document order.
        NodeList nodes = parent.getElementsByTagName(tag);
        List<Element> list = new ArrayList<>(10);

        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) node);
            }
        }

        // Returns an empty array, never null, when nothing matches.
        Element[] elements = new Element[list.size()];
        list.toArray(elements);

        return elements;
    }

    /**
     * @return matching descendant of parent element or null, if element would not be found.
     * @throws SyncMlException Throws exception, when found more than one matching element.
     */
    public static Element getUniqueChild(final Element parent, final String childName) throws SyncMlException {
        // This is a descendant search, so a match at any depth counts. For example, a parent
        // holding Source/LocURI and Target/LocURI throws for "LocURI".
        final NodeList nodes = parent.getElementsByTagName(childName);
        int index = -1;

        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // A second match throws instead of returning the first one.
                if (index >= 0) {
                    throw new SyncMlException(String.format("Nab - More than one element with name %s found under root %s", childName, parent.getNodeName()));
                }

                index = i;
            }
        }

        return index >= 0 ? (Element) nodes.item(index) : null;
    }

    /**
     * @return matching direct child of parent element or null, if element would not be found.
     * @throws SyncMlException Throws exception, when found more than one matching element.
     */
    public static Element getChildElement(final Element parent, final String name) throws SyncMlException {
        // Only direct children are checked, unlike getUniqueChild, so same-named elements deeper
        // down are ignored.
        final NodeList list = parent.getChildNodes();
        int index = -1;

        for (int i = 0; i < list.getLength(); i++) {
            final Node node = list.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if (node.getNodeName().equals(name)) {
                    if (index >= 0) {
                        throw new SyncMlException(String.format("Nab - More than one element with name %s found under root %s", name, parent.getNodeName()));
                    }

                    index = i;
                }
            }
        }

        return index >= 0 ? (Element) list.item(index) : null;
    }

    /**
     * Finds or creates child element with unique name and sets contents to text.
     */
    public final void setChildText(final Element parent, final String tagName, final String text) throws SyncMlException {
        // The lookup covers direct children only, so a deeper same-named element is ignored, and
        // two existing direct matches throw.
        Element el = getChildElement(parent, tagName);

        if (el == null) {
            el = createElement(tagName);
            parent.appendChild(el);
        }

        // setTextContent replaces every existing child of el with a single text node.
        el.setTextContent(text);
    }

    /**
     * @return String representation of xml with indentation.
     */
    public final String toPrettyXml() throws SyncMlException {
        try {
            // Serializes to raw XML first, then re-parses it with dom4j for pretty printing. A
            // failure in either step surfaces as SyncMlException.
            org.dom4j.Document doc = DocumentHelper.parseText(toRawXml());

            StringWriter writer = new StringWriter();
            OutputFormat format = OutputFormat.createPrettyPrint();
            XMLWriter xmlWriter = new XMLWriter(writer, format);

            xmlWriter.write(doc);
            return writer.toString();
        } catch (Exception e) {
            throw new SyncMlException(e);
        }
    }

    /**
     * @return String representation of xml without xml declaration.
     */
    public final String toRawXml() throws SyncMlException {
        try {
            TransformerFactory factory = SAXTransformerFactory.newInstance();
            Transformer xform = factory.newTransformer();
            xform.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            xform.setOutputProperty(OutputKeys.INDENT, "yes");
            // The key is namespaced, so a transformer that does not recognise it ignores it
            // instead of rejecting it.
            xform.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            // Serializes from the root element, not the document node, so no declaration or prolog
            // is written.
            Source src = new DOMSource(document.getDocumentElement());
            // 4096 is only the initial buffer capacity, not a size limit.
            StreamResult result = new StreamResult(new StringWriter(4096));
            xform.transform(src, result);
            return result.getWriter().toString();
        } catch (Exception e) {
            throw new SyncMlException(e);
        }
    }

    /**
     * @return Text content of element or null if text can't be retrieved this way.
     */
    public static String getElementText(final Element element) {
        NodeList nodeList = element.getChildNodes();

        // Returns text only for exactly one child that is a text node. An empty element, a CDATA
        // section, a comment or mixed content all yield null.
        if (nodeList.getLength() == 1 && nodeList.item(0).getNodeType() == Node.TEXT_NODE) {
            return nodeList.item(0).getTextContent();
        } else {
            return null;
        }
    }
}
