package com.jalvatra.sip;

import com.jalvatra.util.Log;

/**
 * Hands a received message to each listener; one failing listener does not keep it from the rest.
 */
public final class MessageNotifier {

	private MessageNotifier() {
	}

	public static void notifyReceived(Iterable<MessageListener> listeners, SipMessage message) {
		for (MessageListener listener : listeners) {
			try {
				listener.messageReceived(message);
			} catch (Exception e) {
				Log.e("MessageNotifier error in listener " + listener + ": " + e);
			}
		}
	}
}
