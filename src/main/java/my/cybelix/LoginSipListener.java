/*
 * Registration listener for the login screen. Close and every result first clear the pending state
 * change. Result 200 enables auto re-register, resets device info and opens the main screen. Any
 * other result, and the start of registration, notify the activity's handler.
 */
package my.cybelix;

import com.jalvatra.sip.SipConnection;
import com.jalvatra.sip.SipListener;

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
		LoginActivity.clearStateChange(this.activity);
	}

	@Override
	public final void onRegistrationStarted() {
		LoginActivity.notifyHandler(this.activity);
	}

	@Override
	public final void onRegistrationResult( int result, int i ) {
		LoginActivity.clearStateChange(this.activity);
		if(result  == 200) {
			VippieApplication.setAutoReregister(true);
			LoginActivity.resetDeviceInfo(this.activity);
			this.activity.startMainActivity();
		} else {
			LoginActivity.notifyHandler(this.activity);
		}
	}
	
}
