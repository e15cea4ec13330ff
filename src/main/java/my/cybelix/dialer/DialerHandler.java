/*
 * Applies dialer messages to DialerActivity on the looper of the thread that created it. Code 5
 * shows a labelled account state, 6 clears the dialpad, 7 parses the held pendingNumber and passes
 * it to VippieApplication.handleNumber, and 8 shows a registration string resource.
 */
package my.cybelix.dialer;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import my.cybelix.R;
import my.cybelix.VippieApplication;

final class DialerHandler extends Handler {
	
	final DialerActivity activity;
	
	DialerHandler(DialerActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 5:
			String state = (String)msg.obj;
			String status = activity.getString(R.string.msg_account_state) + ": " + state;
			activity.statusBar.setRegister(status);
			break;
		case 6:
			activity.dialpad.clearNumber();
			break;	 
		case 7: {
			try {
				String number = activity.pendingNumber;
				if (number != null) {
					Log.i("Performing intercepted call");
					Uri uri = Uri.parse(number);
					VippieApplication.handleNumber(activity, uri, 1);
				}
			} catch (Exception e) {
				Log.w("Error while handling call interception: " + e);
			} finally {
				// Cleared in finally, so a held number is handled at most once, whether handling
				// succeeds, throws, or the number was null.
				activity.pendingNumber = null;
			}
			break;
		}
		case 8: {
			activity.statusBar.setRegisterRes(msg.arg1);
			break;
		}
		default:
			break;
		}
	}	
}
