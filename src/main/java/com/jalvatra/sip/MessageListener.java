package com.jalvatra.sip;

/**
 * Receives the SIP messages the messages manager hands out through MessageNotifier.
 */
public interface MessageListener {
	void messageReceived(SipMessage message);
}
