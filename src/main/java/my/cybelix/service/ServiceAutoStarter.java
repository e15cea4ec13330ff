/*
 * Reacts to a broadcast by starting SipService with the start-background action set, but only when
 * auto-login is on and registration is both possible and allowed. Otherwise it only logs.
 */
package my.cybelix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Log;

import my.cybelix.VippieApplication;

public class ServiceAutoStarter extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(
				String.format(
						"ServiceAutoStarter Boot detected, checking if Sip Service can be started... process:%d threadId:%d",
						android.os.Process.myPid(), Thread.currentThread().getId()));

		// isAutoLogin() always runs first; the two register checks are evaluated only when it
		// returns true, so reordering the terms changes which calls happen.
		final boolean start = VippieApplication.getSettings().isAutoLogin()
				&& VippieApplication.isRegisterPossible()
				&& VippieApplication.isAutoRegisterPossible();
		if (start) {
			Log.i("ServiceAutoStarter Application start triggered after phone boot");
			try {
				final Intent serviceIntent = new Intent(context,
						SipService.class);
				// With this action, SipService.onStartCommand launches MainBackground and does not
				// schedule init itself.
				SipService.setStartMainBackgroundAction(serviceIntent);
				context.startService(serviceIntent);
			} catch (Exception ex) {
				// Any failure to start the service is logged and swallowed, so onReceive always
				// returns normally.
				Log.w("ServiceAutoStarter service start failed: " + ex);
			}
		} else {
			Log.i("ServiceAutoStarter Sip Service start skipped");
		}
	}

}
