/*
 * Handles a deregistration sent by the server. If SipManager reports registered, it sets the
 * registration state to 0 with no number and stops the registration service, logging and ignoring
 * any failure there. Otherwise it only logs.
 */
package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Log;

import my.cybelix.VippieApplication;

final class DeregisterReceiver extends BroadcastReceiver {
	final SipManager manager;

	DeregisterReceiver(SipManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.w("Deregistered by server");
		if (!manager.isRegistered()) {
			Log.w("Ignoring remote deregister in not registered state");
		} else {
			manager.setRegistrationState(0, null);
			try {
				VippieApplication.stopRegistrationService();
			} catch (Exception e) {
				Log.w("SipManager: Error while unregistering", e);
			}
		}
	}
}
