/*
 * Gathers the fragments of deferred messages per message id and, once a set covers its whole
 * range, joins them with MsrpMessageBuilder. It then digs the embedded SIP MESSAGE out of the
 * multipart body and hands it to the SIP messages manager's listeners as a SipMessage. All of this
 * runs inside the synchronized onPartReceived, which owns the pendingParts map.
 */
package my.cybelix.messages;

import com.jalvatra.sip.MessageNotifier;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.cybelix.VippieApplication;
import my.cybelix.sip.SipMessagesManager;

/**
 * A simple deffered sms manager: accepts sms parts and performs a very trivial reassembly.
 */
public final class DeferredSmsPartsManager {

	/**
	 * Maps message id to MessagePartSet; entries are removed once their set is complete, even when
	 * the assembled text fails to parse.
	 */
	private final HashMap pendingParts = new HashMap();

	public final synchronized void onPartReceived(String messageId, String range, String content) {
		Log.d(String.format("DefferedSmsPartsManager message part id:%s range:%s", messageId, range));
		MessagePartSet set = (MessagePartSet) pendingParts.get(messageId);
		if (set == null) {
			set = new MessagePartSet(messageId);
			pendingParts.put(messageId, set);
		}
		// A malformed range throws IllegalArgumentException out of this method, after a new set
		// may already have been stored.
		MessagePart part = new MessagePart(ContentRange.parse(range), content);
		set.addPart(part);

		if (set.isComplete()) {
			Log.d("DefferedSmsPartsManager received complete message");
			MessageBuilder builder = new MsrpMessageBuilder();
			String finalMessage = set.assemble(builder);

			Log.d("DefferedSmsPartsManager parsing message");
			try {
				// Captures the boundary value on the Content-Type line, e.g. boundary="b1" gives
				// b1.
				Pattern pattern = Pattern.compile("Content-Type: .*; boundary=\"(.*)\"");
				Matcher matcher = pattern.matcher(finalMessage);
				String boundaryId = null;
				if (matcher.find())
					boundaryId = matcher.group(1);

				if (boundaryId == null) {
					Log.w("DefferedSmsHandler - boundary not found");
				} else {
					String boundaryBegin = String.format("--%s\r\n", boundaryId);
					String boundaryEnd = String.format("\r\n--%s--\r\n", boundaryId);

					String messageBody = null;

					int bodyBegin = finalMessage.indexOf(boundaryBegin);
					if (bodyBegin >= 0) {
						// The extracted body starts at the first MESSAGE text after the opening
						// delimiter and ends before the closing --boundary-- line.
						int partBegin = finalMessage.indexOf("MESSAGE", bodyBegin);
						int partEnd = finalMessage.indexOf(boundaryEnd, partBegin + boundaryBegin.length());
						if (partEnd >= 0) {
							messageBody = finalMessage.substring(partBegin, partEnd);
						}
					}

					if (messageBody == null) {
						Log.w("DefferedSmsHandler - message format error");
					} else {

						String acceptContact = extractHeader(messageBody, "Accept-Contact");
						// Parts whose Accept-Contact carries the device-message feature tag are
						// treated as friend requests and are not delivered.
						if (acceptContact != null && acceptContact.contains("+g.oma.sip-im.device-message")) {
							Log.d("DefferedSmsHandler - message is a friend request, so ignoring them");
						} else {
							String from = extractHeader(messageBody, "From");
							if (from != null) {
								if (from.startsWith("<"))
									from = from.substring(1);
								if (from.endsWith(">"))
									from = from.substring(0, from.length() - 1);

								// Example: <sip:123@host;user=phone> loses its brackets, then
								// everything up to the first colon, then everything from the
								// semicolon, leaving 123@host.
								int locationOfColon = from.indexOf(":");
								if (locationOfColon > 0)
									from = from.substring(locationOfColon + 1);

								int locationOfSemicolon = from.indexOf(";");
								if (locationOfSemicolon > 0) {
									from = from.substring(0, locationOfSemicolon);
								}
							}

							String callId = extractHeader(messageBody, "Call-ID");
							String contentType = extractHeader(messageBody, "Content-Type");

							content = messageBody;
							// Headers end at the first blank line; the text after its four
							// characters becomes the delivered content.
							int bodyLocation = content.indexOf("\r\n\r\n");
							content = content.substring(bodyLocation + 4);

							SipMessagesManager manager = (SipMessagesManager) VippieApplication.getSipManager().getMessagesManager();

							Uri fromUri = Uri.parse(from);
							Log.v("From Uri: " + fromUri);

							if (fromUri == null) {
								Log.w("Unsupported uri: " + from);
							} else {
								SipMessage sipMessage = new SipMessage(contentType, fromUri, callId, content);
								try {
									// A listener failure is caught and logged here instead of
									// ending in the outer handler.
									MessageNotifier.notifyReceived(manager.getListeners(), sipMessage);
								} catch (Exception e) {
									Log.e(e);
								}

							}
						}

					}
				}
			} catch (Exception e) {
				Log.e("DefferedSmsHandler - Error while handling deffered sms: " + e);
			}

			pendingParts.remove(messageId);
		} else {
			Log.d("DefferedSmsPartsManager received message is not complete");
		}
	}

	/**
	 * Returns the value after the first "Name: " occurrence anywhere in source, up to the line end
	 * because . stops at line terminators; returns null if the header is absent.
	 */
	private static String extractHeader(String source, String headerName) {

		Pattern pattern = Pattern.compile(String.format("%s: (.*)\r\n", headerName));
		Matcher matcher = pattern.matcher(source);
		String result = null;
		if (matcher.find())
			result = matcher.group(1);
		return result;
	}
}
