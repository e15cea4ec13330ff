package my.cybelix;

import com.jalvatra.sip.SipConnection;
import com.jalvatra.sip.SipListener;

/**
 * Listener used during login. It ignores open and ready events.
 */
final class LoginSipListener implements SipListener {

	final LoginActivity activity;
	
	LoginSipListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onOpen(SipConnection sipConnection) {
		
	}

	@Override
	public final void onReady() {
		
	}

	@Override
	public final void onClose() {
		LoginActivity.hideProgress(this.activity);
	}

	@Override
	public final void onRegistrationStarted() {
		LoginActivity.refreshState(this.activity);
	}

	@Override
	public final void onRegistrationResult( int result, int i ) {
		// Progress is hidden for every result, before branching.
		LoginActivity.hideProgress(this.activity);
		if(result  == 200) {
			// Turns on automatic re-registration before the main screen starts, so later failures
			// get retried.
			VippieApplication.setAutoReregister(true);
			LoginActivity.onRegistered(this.activity);
			this.activity.startMainActivity();
		} else {
			LoginActivity.refreshState(this.activity);
		}
	}
	
}
