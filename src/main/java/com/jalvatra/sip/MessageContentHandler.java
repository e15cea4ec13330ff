package com.jalvatra.sip;

/**
 * Handles the body of a received message of one content type (service notifications, for example).
 */
public interface MessageContentHandler {
	void handleMessage(SipEngine engine, SipMessage message);
}
