package my.cybelix.sip;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.util.Log;

final class BindHandler extends Handler {
	final SipManager manager;

	BindHandler(SipManager manager) {
		super();
		this.manager = manager;
	}

	/**
	 * An IllegalStateException (already bound) hands the action in msg.obj, which must be a String,
	 * to SipManager.handleServiceBroadcast; other errors are only logged.
	 */
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		try {
			manager.bindToService();
		} catch (IllegalStateException ip) {
			Log.w("SipManager bind interrupted: " + ip);
			String callname = (String) msg.obj;
			SipManager.handleServiceBroadcast(manager, callname);
		} catch (Exception e) {
			Log.e("SipManager bing error: " + e);
		}
	}
}
