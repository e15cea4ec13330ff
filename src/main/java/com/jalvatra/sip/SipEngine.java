package com.jalvatra.sip;

/**
 * The running SIP manager as its sub-managers and content handlers see it.
 */
public interface SipEngine extends SipConnection {

	SipAccount getAccount();

	boolean isRegistering();
}
