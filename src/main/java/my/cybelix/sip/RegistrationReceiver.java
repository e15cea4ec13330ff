/*
 * Passes each registration broadcast's state code and registered number straight to
 * SipManager.setRegistrationState. An absent state extra arrives as 0, the same value
 * DeregisterReceiver sets.
 */
package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RegistrationReceiver extends BroadcastReceiver {
	final SipManager manager;

	RegistrationReceiver(SipManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		int regState = intent.getExtras().getInt("EXTRA_REGSTATE");
		String registeredMsisdn = intent.getExtras().getString("EXTRA_MSISDN");
		manager.setRegistrationState(regState, registeredMsisdn);
	}
}
