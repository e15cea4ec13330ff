/*
 * Posts to DialerActivity.handler instead of touching views, so the dialpad is cleared on that
 * handler's looper thread, whichever thread reports the call end. activity.handler must be set
 * before any call ends.
 */
package my.cybelix.dialer;

import com.jalvatra.sip.Call;
import com.jalvatra.sip.SipCallsManagerListener;
import com.jalvatra.sip.SipConference;
import com.jalvatra.util.Uri;

/**
 * Only onCallEnded acts: it posts message 6, which makes DialerHandler clear the dialpad. All
 * other events are ignored.
 */
final class RegistrationSipListener implements SipCallsManagerListener {
	
	/**
	 * Set through the private constructor, which the package constructor delegates to.
	 */
	final DialerActivity activity;

	private RegistrationSipListener(DialerActivity activity) {
		this.activity = activity;
	}

	RegistrationSipListener(DialerActivity activity, byte b) {
		this(activity);
	}

	@Override
	public final void onOutgoingCall(Call appCall) {}

	@Override
	public final void onIncomingCall(Call appCall) {}

	@Override
	public final void onCallRinging(Call appCall) {}

	@Override
	public final void onCallConfirmed(Call appCall) {}

	@Override
	public final void onCallEnded(Call appCall) {
		// The Call argument is not inspected, so every ended call queues one code 6 message.
		activity.handler.sendEmptyMessage(6);
	}

	@Override
	public final void onMediaStateChanged(Call appCall, int error) {}

	@Override
	public final void onCallDtmf(Call appCall, String dtmf) {}

	@Override
	public final void onCallVideoMode(Call appCall, int videoMode) {}

	@Override
	public final void onActiveCallChanged(Call appCall) {}

	@Override
	public final void onCallTransfer(Call appCall, Uri referTo) {}
	
	@Override
	public final void onConferenceEnd(SipConference conference) {}
}
