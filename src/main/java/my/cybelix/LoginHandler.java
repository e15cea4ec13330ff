/*
 * Applies login state changes on the thread that created it: what 1 calls updateState, what 2
 * passes arg1 to setState, and other codes are ignored.
 */
package my.cybelix;

import android.os.Handler;
import android.os.Message;

final class LoginHandler extends Handler {
	
	final LoginActivity activity;

	LoginHandler(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 1:
			activity.updateState();
			break;
			
		case 2:
			int state = message.arg1;
			activity.setState(state);
			break;
			
		default:
			break;
		}
	}
}
