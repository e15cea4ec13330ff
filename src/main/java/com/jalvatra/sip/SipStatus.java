package com.jalvatra.sip;

import my.cybelix.R;

/**
 * Status of the SIP manager as reported to SipListener.onStatusChanged, and the user messages for
 * SIP codes that end a call.
 */
public final class SipStatus {

	/** Not started, or stopped. */
	public static final SipStatus STOPPED = new SipStatus("stopped");
	/** Started; the service is being brought up. */
	public static final SipStatus STARTED = new SipStatus("started");
	/** The service is initialized and bound. */
	public static final SipStatus READY = new SipStatus("ready");

	private final String name;

	private SipStatus(String name) {
		this.name = name;
	}

	@Override
	public final String toString() {
		return name;
	}

	/**
	 * Returns the string resource that explains why a call ended with the given SIP code, or null
	 * for codes that need no message (a normal hang-up, for example).
	 */
	public static Integer getMessageId(int code) {
		switch (code) {
		case 403:
			return Integer.valueOf(R.string.call_end_forbidden);
		case 404:
		case 484:
			return Integer.valueOf(R.string.call_end_not_found);
		case 408:
			return Integer.valueOf(R.string.call_end_timeout);
		case 480:
			return Integer.valueOf(R.string.call_end_unavailable);
		case 486:
		case 600:
			return Integer.valueOf(R.string.call_end_busy);
		case 503:
			return Integer.valueOf(R.string.call_end_service_unavailable);
		case 603:
			return Integer.valueOf(R.string.call_end_declined);
		default:
			return null;
		}
	}
}
