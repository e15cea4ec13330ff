package my.cybelix.dialer;

import com.jalvatra.sip.u;
import com.jalvatra.sip.w;

/**
 * Relays session events to BaseDialerActivity; a() is ignored and the u argument of a(u) is
 * dropped.
 */
final class BaseDialerEventForwarder implements w {
	
	final BaseDialerActivity activity;
	
	BaseDialerEventForwarder(BaseDialerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(u session) {
		activity.onSessionStart();
	}

	@Override
	public final void a() {}

	@Override
	public final void c() {
		activity.onSessionStop();
	}

	@Override
	public final void d() {
		activity.onSessionReady();
	}

	@Override
	public final void a(int eventCode, int error) {
		activity.onSipEvent(eventCode, error);
	}
}
