/*
 * Sends SplashActivity's delayed code 0 message to openNextScreen; any other code goes to the
 * default Handler handling.
 */
package my.cybelix.dialer;

import android.os.Handler;
import android.os.Message;

final class SplashHandler extends Handler {
	
	final SplashActivity activity;
	
	SplashHandler(SplashActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.openNextScreen();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
