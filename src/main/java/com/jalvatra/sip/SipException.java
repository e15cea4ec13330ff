package com.jalvatra.sip;

/**
 * Failure of a SIP operation; wraps the service or stack error that caused it.
 */
public class SipException extends Exception {

	public SipException() {
		super();
	}

	public SipException(String message) {
		super(message);
	}

	public SipException(Throwable cause) {
		super(cause);
	}

	public SipException(String message, Throwable cause) {
		super(message, cause);
	}
}
