/*
 * Updates the owner's subscriptions adapter on the Looper of the thread that created the handler.
 * Message 1 only refreshes the list; message 2 first installs the SipUri array carried in obj,
 * where null becomes an empty list.
 */
package my.cybelix.contacts;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.sip.SipUri;

final class SubscriptionsHandler extends Handler {

	final PresenceSubscriptionsList owner;

	SubscriptionsHandler(final PresenceSubscriptionsList owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1: {
			this.owner.adapter.notifyDataSetChanged();
		}
			break;
		case 2: {
			final SipUri[] uris = (SipUri[]) msg.obj;
			this.owner.adapter.setUris(uris);
			this.owner.adapter.notifyDataSetChanged();
		}
			break;
		default:
			break;
		}
	}

}
