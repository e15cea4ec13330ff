/*
 * Handles the two presence broadcasts that SipPresenceManager registers for. A subscription
 * request is looked up in the manager's stored permissions; when it holds code 2 or 3, that answer
 * is sent on the manager's single-thread executor, and an allowed answer also closes all
 * activities. Requests with any other code get no response here. A presence update is only logged.
 */
package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.concurrent.Executors;

import my.cybelix.VippieApplication;

final class PresenceReceiver extends BroadcastReceiver {
	final SipPresenceManager manager;

	PresenceReceiver(SipPresenceManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if (!"my.cybelix.SIP_PRESENCE".equals(action)) {
			if ("my.cybelix.SIP_PRESENCE_SUBSCRIPTION_REQUEST".equals(action)) {
				final SipPresenceManager presenceManager = this.manager;
				SipUri uri = SipUri.create(intent.getStringExtra("EXTRA_URI"));
				int state = presenceManager.subscriptionPermissions.getPermission(uri);
				if (SubscriptionPermissions.isSubscribed(state)) {
					boolean subscribeAllowed = SubscriptionPermissions.isPermitted(state);
					final String subscriptonUir = uri.getUri();

					// Holding the manager's lock keeps this from racing with release(), which
					// shuts the executor down and nulls it under the same lock; after a release a
					// new executor is created here.
					synchronized (presenceManager) {
						if (presenceManager.executor == null) {
							presenceManager.executor = Executors.newSingleThreadExecutor();
						}

						presenceManager.executor.submit(new PresenceResponseTask(subscriptonUir,
								subscribeAllowed));
					}

					if (subscribeAllowed) {
						VippieApplication.isAppRunning();
						VippieApplication.closeAllActivities();
					}
				}
			}

			return;
		}

		// Presence updates are only logged; the subscription itself is disabled.
		String uriExtra = intent.getStringExtra("EXTRA_URI");
		int presence = intent.getIntExtra("EXTRA_STATUS", 3);
		String statusInfo = intent.getStringExtra("EXTRA_STATUS_INFO");
		// The URI from obtain is handed back with returnToPool once logged and must not be used
		// after that.
		SipUri uri = SipUri.obtain(uriExtra);
		Log.i(String.format(
				"SipPresenceManager - presence received uri: %s presence: %d status: %s",
				new Object[] { uri.getAddress(), Integer.valueOf(presence), statusInfo }));
		Log.w(String.format("SipPresenceManager - presence subscription for uri: %s is disabled", uri));
		uri.returnToPool();
	}
}
