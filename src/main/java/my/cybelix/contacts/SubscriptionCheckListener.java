/*
 * Forwards checkbox changes of one subscriptions row to PresenceSubscriptionsAdapter.setSelected,
 * for the URI the row currently shows.
 */
package my.cybelix.contacts;

import android.widget.CompoundButton;

import com.jalvatra.sip.SipUri;

final class SubscriptionCheckListener implements CompoundButton.OnCheckedChangeListener {
	private SipUri uri;
	final PresenceSubscriptionsAdapter adapter;

	SubscriptionCheckListener(
			final PresenceSubscriptionsAdapter presenceSubscriptionsAdapter) {
		super();
		this.adapter = presenceSubscriptionsAdapter;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		// A null uri means the adapter is rebinding the row, so that change is ignored.
		if (this.uri != null) {
			this.adapter.setSelected(this.uri, isChecked);
		}
	}

	public final void setUri(final SipUri uri) {
		this.uri = uri;
	}
}
