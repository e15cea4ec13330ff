/*
 * On each deferred-message broadcast, stops the MsrpSessionManager held by SipManager, if there is
 * one. It then starts a fresh session with the two path extras from the intent, replacing the
 * previous one.
 */
package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Log;

import my.cybelix.messages.MsrpSessionManager;

final class DeferredSmsReceiver extends BroadcastReceiver {
	final SipManager manager;

	DeferredSmsReceiver(SipManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.d("Received deffered sms mrsp session");
		// The lock keeps two broadcasts to this receiver from replacing the session at the same
		// time.
		synchronized (this) {
			if (manager.messageStore != null)
				manager.messageStore.stop();
			manager.messageStore = new MsrpSessionManager();
			manager.messageStore.start(intent.getStringExtra("EXTRA_A_PATH"),
					intent.getStringExtra("EXTRA_FROM_PATH"));
		}
	}
}
