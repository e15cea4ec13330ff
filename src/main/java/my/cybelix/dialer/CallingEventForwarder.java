package my.cybelix.dialer;

import com.jalvatra.sip.j;
import com.jalvatra.sip.n;
import com.jalvatra.sip.r;
import com.jalvatra.util.Uri;

/**
 * Relays every call event unchanged to the matching BaseCallingActivity method, on whatever thread
 * delivers it. While registered it keeps the activity reachable.
 */
final class CallingEventForwarder implements r {
	
	final BaseCallingActivity activity;
	
	CallingEventForwarder(BaseCallingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(n call) {
		activity.onOutgoingCall(call);
	}


	@Override
	public final void b(n call) {
		activity.onIncomingCall(call);
	}

	@Override
	public final void c(n call) {
		activity.onCallRinging(call);
	}

	@Override
	public final void d(n call) {
		activity.onCallConfirmed(call);
	}

	@Override
	public final void e(n call) {
		activity.onCallEnded(call);
	}

	/**
	 * The a overloads are told apart by their second parameter: int for remote video, String for
	 * DTMF, Uri for the transfer target.
	 */
	@Override
	public final void a(n call, int remoteVideo) {
		activity.onMediaStateChanged(call, remoteVideo);
	}
	
	@Override
	public final void a(n call, String dtmf) {
		activity.onCallDtmf(call, dtmf);
	}

	@Override
	public final void b(n call, int videoMode) {
		activity.onCallVideoMode(call, videoMode);
	}

	@Override
	public final void f(n call) {
		activity.onActiveCallChanged(call);
	}

	@Override
	public final void a(n call, Uri referTo) {
		activity.onCallTransfer(call, referTo);
	}

	@Override
	public final void a(j conference) {
		activity.onConferenceEnd(conference);
	}
}
