/*
 * Contract for handlers that act on an already parsed XML notification document.
 */
package my.cybelix.sip;

import org.w3c.dom.Document;

interface XmlNotificationHandler {
	void handleXml(Document document);
}
