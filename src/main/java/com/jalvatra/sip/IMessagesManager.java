package com.jalvatra.sip;

/**
 * Sends SIP messages; confirmationId names the stored message whose send status comes back later.
 */
public interface IMessagesManager {
	boolean sendMessage(SipMessage message, String confirmationId);
}
