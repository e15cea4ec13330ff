/*
 * Relays each call-manager event to the method of the same name on BaseCallingActivity and passes
 * the arguments through unchanged. The activity receives outgoing, incoming, ringing, confirmed
 * and ended calls, media and video mode changes, DTMF, active call changes, transfers and
 * conference end. The forwarder keeps no state apart from the activity reference and does not
 * switch threads, so each activity method runs on the thread the call manager uses to invoke it.
 */
package my.cybelix.dialer;

import com.jalvatra.sip.Call;
import com.jalvatra.sip.SipCallsManagerListener;
import com.jalvatra.sip.SipConference;
import com.jalvatra.util.Uri;

final class CallingEventForwarder implements SipCallsManagerListener {
	
	/**
	 * Set once in the constructor and read by all eleven callbacks, so a null activity fails at
	 * the first event.
	 */
	final BaseCallingActivity activity;
	
	CallingEventForwarder(BaseCallingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onOutgoingCall(Call call) {
		activity.onOutgoingCall(call);
	}


	@Override
	public final void onIncomingCall(Call call) {
		activity.onIncomingCall(call);
	}

	@Override
	public final void onCallRinging(Call call) {
		activity.onCallRinging(call);
	}

	@Override
	public final void onCallConfirmed(Call call) {
		activity.onCallConfirmed(call);
	}

	@Override
	public final void onCallEnded(Call call) {
		activity.onCallEnded(call);
	}

	/**
	 * The int passed on here is the call's media state.
	 */
	@Override
	public final void onMediaStateChanged(Call call, int remoteVideo) {
		activity.onMediaStateChanged(call, remoteVideo);
	}
	
	@Override
	public final void onCallDtmf(Call call, String dtmf) {
		activity.onCallDtmf(call, dtmf);
	}

	@Override
	public final void onCallVideoMode(Call call, int videoMode) {
		activity.onCallVideoMode(call, videoMode);
	}

	@Override
	public final void onActiveCallChanged(Call call) {
		activity.onActiveCallChanged(call);
	}

	@Override
	public final void onCallTransfer(Call call, Uri referTo) {
		activity.onCallTransfer(call, referTo);
	}

	@Override
	public final void onConferenceEnd(SipConference conference) {
		activity.onConferenceEnd(conference);
	}
}
