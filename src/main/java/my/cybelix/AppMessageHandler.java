/*
 * Runs SIP manager commands on the given looper's thread, chosen by message.what: 0 opens, 1
 * registers, 2 unregisters and 3 closes; other codes are ignored.
 */
package my.cybelix;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class AppMessageHandler extends Handler {
	
	public AppMessageHandler(Looper looper) {
		super(looper);
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 0:
			VippieApplication.openSipManager();
			break;
		case 3:
			VippieApplication.closeSipManager();
			break;
		case 1:
			VippieApplication.registerSipManager();
			break;
		case 2:
			VippieApplication.unregisterSip();
			break;
		default:
			break;
		}
	}

}
