package my.cybelix.dialer;

import com.jalvatra.sip.aa;
import com.jalvatra.sip.z;

/**
 * Relays each callback unchanged to the matching BaseDialerActivity method and holds the activity
 * strongly.
 */
final class BaseDialerCallbackForwarder implements aa {
	
	final BaseDialerActivity activity;
	
	BaseDialerCallbackForwarder(BaseDialerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(int statusCode, int errorCode) {
		activity.onSipStatus(statusCode, errorCode);
	}

	@Override
	public final void a(z app) {
		activity.onSipMessage(app);
	}

	@Override
	public final void a() {
		activity.onSessionEnd();
	}
}
