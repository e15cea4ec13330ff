/*
 * Reads a SIP message body as XML and, from the first fs-service element whose action is
 * servicenoti-indicate, turns each mcn-data entry into a missed-call record in the calls log and
 * collects its sender. When at least one sender was collected, a single MissedCallDialog listing
 * them all is queued with DialogManager. Bodies without such an element are only logged, and any
 * error in parsing or walking the document is caught and logged here.
 */
package my.cybelix.sip;

import com.jalvatra.sip.MessageContentHandler;
import com.jalvatra.sip.SipEngine;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.cybelix.VippieApplication;
import my.cybelix.dialog.DialogManager;
import my.cybelix.dialog.MissedCallDialog;
import my.cybelix.util.XmlUtils;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class FsServiceHandler implements MessageContentHandler {
	@Override
	public final void handleMessage(SipEngine engine, SipMessage message) {
		Log.v("MessageFsService handling fsService message content");
		try {
			NodeList services = XmlUtils.parseDocument(message.getBody()).getElementsByTagName("fs-service");
			Node serviceNode = null;
			for (int i = 0; i < services.getLength(); i++) {
				Node candidate = services.item(i);
				Node action = candidate.getAttributes().getNamedItem("action");
				// Only the first matching element is used; later fs-service elements in the same
				// body are ignored.
				if (action != null && "servicenoti-indicate".equals(XmlUtils.getNodeText(action))) {
					serviceNode = candidate;
					break;
				}
			}

			if (serviceNode != null) {
				Log.v("MessageFsService miss call notification found in fsService message");
				List senders = new ArrayList();
				NodeList children = serviceNode.getChildNodes();
				// mcn-data is looked for two levels down: among the children of each child of the
				// service element.
				for (int i = 0; i < children.getLength(); i++) {
					NodeList entries = children.item(i).getChildNodes();
					for (int j = 0; j < entries.getLength(); j++) {
						Node entry = entries.item(j);
						if (entry.getNodeName().equals("mcn-data")) {
							try {
								NamedNodeMap attributes = entry.getAttributes();
								String sender = FsServiceHandler.getSenderUri(attributes);
								String time = XmlUtils.getNodeText(attributes.getNamedItem("time"));
								Uri uri = Uri.parse(sender);
								// The pattern needs a date, a literal T, a time and a zone that z
								// accepts with no separator; a mismatch throws and only this
								// entry's call-log record is skipped.
								Date date = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ssz").parse(time);
								Log.d(String.format("MessageFsService adding MCN entry to call log - sip:%s date:%s", new Object[]{uri, date}));
								VippieApplication.getCallsLog().addRecord(uri, 2, 0, date);
							}
							catch(Exception e) {
								Log.w("MessageFsService handle MCN node error: " + e);
							}

							// The sender is added even when the call-log step above failed, so the
							// dialog can list entries that have no log record.
							senders.add(Uri.parse(FsServiceHandler.getSenderUri(entry.getAttributes())));
						}
					}
				}

				if (senders.size() > 0) {
					Uri[] uris = new Uri[senders.size()];
					senders.toArray(uris);
					DialogManager.getInstance().addDialog(new MissedCallDialog(uris));
				}

				return;
			}

			Log.v("MessageFsService no usable content found in fsService message");
		}
		catch(Exception e) {
			Log.e("MessageFsService error while parsing body: " + e);
		}
	}

	/**
	 * Prefers the sender_sip attribute and falls back to sender only when sender_sip is absent.
	 */
	private static String getSenderUri(NamedNodeMap attributes) {
		Node sender = attributes.getNamedItem("sender_sip");
		if(sender == null) {
			sender = attributes.getNamedItem("sender");
		}

		return XmlUtils.getNodeText(sender);
	}
}
