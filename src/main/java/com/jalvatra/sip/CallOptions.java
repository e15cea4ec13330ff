package com.jalvatra.sip;

/**
 * The settings a new call takes: whether video calls are enabled. The SIP manager keeps one set,
 * which the app copies from the settings before every call.
 */
public final class CallOptions {
	private boolean videoEnabled;

	public CallOptions(boolean videoEnabled) {
		this.videoEnabled = videoEnabled;
	}

	public final boolean isVideoEnabled() {
		return this.videoEnabled;
	}

	public final void apply(CallOptions options) {
		this.videoEnabled = options.videoEnabled;
	}
}
