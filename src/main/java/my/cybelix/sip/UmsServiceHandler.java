/*
 * Looks in an XML notification for ums-service elements with action notification and, when one has
 * an ni element child holding an ni-data element child, queues a VoiceMailDialog. Sender and time
 * are only read, and the sender is logged.
 */
package my.cybelix.sip;

import com.jalvatra.util.Log;

import my.cybelix.dialog.DialogManager;
import my.cybelix.dialog.VoiceMailDialog;
import my.cybelix.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class UmsServiceHandler implements XmlNotificationHandler {

	private UmsServiceHandler() {
	}

	UmsServiceHandler(byte unused) {
		this();
	}

	@Override
	public final void handleXml(Document document) {
		NodeList services = document.getElementsByTagName("ums-service");
		for (int i = 0; i < services.getLength(); i++) {
			Node service = services.item(i);
			if ("notification".equals(XmlUtils.getNodeText(service.getAttributes().getNamedItem("action")))) {
				NodeList children = service.getChildNodes();
				boolean found = false;
				for (int j = 0; j < children.getLength(); j++) {
					Node child = children.item(j);
					// Node type 1 is an element node, so text and comment children are skipped.
					if (child.getNodeType() == 1 && child.getNodeName().equals("ni")) {
						NodeList dataNodes = child.getChildNodes();
						for (int k = 0; k < dataNodes.getLength(); k++) {
							Node data = dataNodes.item(k);
							if (data.getNodeType() == 1 && data.getNodeName().equals("ni-data")) {
								try {
									NamedNodeMap attributes = data.getAttributes();
									String sender = XmlUtils.getNodeText(attributes.getNamedItem("sender"));
									XmlUtils.getNodeText(attributes.getNamedItem("time"));
									Log.v("UmsServiceHandler found notification from: " + sender);
								}
								catch(Exception e) {
									Log.w("MessageVndOmaPush handle MCN node error: " + e);
								}

								// found is set even when reading the attributes failed, so a
								// malformed ni-data entry still raises the dialog.
								found = true;
							}
						}
					}
				}

				// One dialog per matching ums-service element, however many ni-data entries it
				// holds.
				if (found) {
					DialogManager.getInstance().addDialog(new VoiceMailDialog());
				}
			}
		}
	}
}
