package com.jalvatra.sip;

/**
 * Told when the presence of a watched address changes.
 */
public interface PresenceListener {
	void onPresenceChanged(SipUri uri, PresenceStatus status);
}
