/*
 * The calls manager reports each call's course through these callbacks, from start to end, along
 * with media, DTMF, video, active-call, transfer and conference events.
 */
package com.jalvatra.sip;

import com.jalvatra.util.Uri;

/**
 * Call events of the calls manager.
 */
public interface SipCallsManagerListener {
	void onOutgoingCall(Call call);

	void onIncomingCall(Call call);

	void onCallRinging(Call call);

	void onCallConfirmed(Call call);

	void onCallEnded(Call call);

	void onMediaStateChanged(Call call, int mediaState);

	void onCallDtmf(Call call, String digits);

	void onCallVideoMode(Call call, int videoMode);

	void onActiveCallChanged(Call call);

	void onCallTransfer(Call call, Uri referTo);

	/**
	 * SipConference.end() calls this after letting its calls go, so by then the conference reports
	 * zero calls.
	 */
	void onConferenceEnd(SipConference conference);
}
