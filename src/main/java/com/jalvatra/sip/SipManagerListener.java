package com.jalvatra.sip;

/**
 * Lifecycle events for parts that live as long as the SIP manager (presence, for example).
 */
public interface SipManagerListener {

	void onOpen(SipEngine engine);

	void onClose();

	void onRegistered();

	void onUnregistered();

	/** Registration failed with the given code; the second value is the code before it. */
	void onError(int code, int previousCode);

	void onRelease();
}
