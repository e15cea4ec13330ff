/*
 * Fetches the subscribed URIs from the presence manager on its own thread and posts them to the
 * owner's handler as message 2, which SubscriptionsHandler applies to the adapter before the
 * owner's stopLoading is called.
 */
package my.cybelix.contacts;

import android.os.Message;

import com.jalvatra.sip.IPresenceManager;
import com.jalvatra.sip.SipUri;

import my.cybelix.VippieApplication;

final class SubscriptionsFetchThread extends Thread {

	final PresenceSubscriptionsList owner;

	SubscriptionsFetchThread(
			final PresenceSubscriptionsList presenceSubscriptionsList) {
		super();
		this.owner = presenceSubscriptionsList;
	}

	@Override
	public final void run() {
		final IPresenceManager manager = VippieApplication.getSipManager()
				.getPresenceManager();
		final int subscriptionType = owner.subscriptionType;
		SipUri[] uris = null;
		uris = manager.getSubscribedUris();
		// An interrupted thread posts nothing and does not call stopLoading.
		if (!this.isInterrupted()) {
			final Message msg = this.owner.handler.obtainMessage(2, uris);
			this.owner.handler.sendMessage(msg);
			this.owner.stopLoading();
		}
	}

}
