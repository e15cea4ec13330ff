/*
 * Applies numbered messages to CallbackActivity on the looper of the thread that created it: codes
 * 1 to 3 set the status text, 4 closes the activity, and 5 closes it after showing an optional
 * error message.
 */
package my.cybelix.dialer;

import android.os.Handler;
import android.os.Message;

final class CallbackHandler extends Handler {

	final CallbackActivity activity;
	
	CallbackHandler(CallbackActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			String statusHint = (String) msg.obj;
			activity.statusText.setText(statusHint);
			break;
		case 2:
			activity.setStatus("Connected");
			break;
		case 3:
			activity.setStatus("Hang Up");
			break;
		case 4:
			activity.finish();
			break;
		case 5:
			// Die with error message
			String errorMsg = (String) msg.obj;
			if (errorMsg != null)
				activity.setStatus(errorMsg);
			activity.finish();
			break;
		default:
			break;
		}
	}

}
