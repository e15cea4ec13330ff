package com.jalvatra.sip;

/**
 * Presence of SIP addresses and the addresses subscribed to.
 */
public interface IPresenceManager {
	PresenceStatus getPresence(SipUri uri);

	SipUri[] getSubscribedUris();

	void addPresenceListener(PresenceListener listener);

	void removePresenceListener(PresenceListener listener);
}
