package my.cybelix.dialer;

import com.jalvatra.sip.SipConnection;
import com.jalvatra.sip.SipListener;

/**
 * Relays session events to BaseDialerActivity; onRegistrationStarted is ignored and the
 * connection passed to onOpen is dropped.
 */
final class BaseDialerEventForwarder implements SipListener {
	
	final BaseDialerActivity activity;
	
	BaseDialerEventForwarder(BaseDialerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onOpen(SipConnection session) {
		activity.onSessionStart();
	}

	@Override
	public final void onRegistrationStarted() {}

	@Override
	public final void onClose() {
		activity.onSessionStop();
	}

	@Override
	public final void onReady() {
		activity.onSessionReady();
	}

	@Override
	public final void onRegistrationResult(int eventCode, int error) {
		activity.onSipEvent(eventCode, error);
	}
}
