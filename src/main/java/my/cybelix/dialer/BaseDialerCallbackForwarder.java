/*
 * Adapts message-waiting callbacks to BaseDialerActivity: onMessagesWaiting passes both codes to
 * onSipStatus, onMwiChanged passes the manager to onSipMessage, and onMwiCleared calls
 * onSessionEnd.
 */
package my.cybelix.dialer;

import com.jalvatra.sip.IMwiManager;
import com.jalvatra.sip.MwiListener;

final class BaseDialerCallbackForwarder implements MwiListener {
	
	final BaseDialerActivity activity;
	
	BaseDialerCallbackForwarder(BaseDialerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onMessagesWaiting(int statusCode, int errorCode) {
		activity.onSipStatus(statusCode, errorCode);
	}

	@Override
	public final void onMwiChanged(IMwiManager app) {
		activity.onSipMessage(app);
	}

	@Override
	public final void onMwiCleared() {
		activity.onSessionEnd();
	}
}
