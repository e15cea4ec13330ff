package my.cybelix.contacts;

import com.jalvatra.contacts.ContactFilter;
import my.cybelix.contacts.auth.AppAuthenticator;

final class ContactSyncCallback implements ContactFilter {
	final ContactLoader owner;

	ContactSyncCallback(ContactLoader loader) {
		this.owner = loader;
	}

	/**
	 * Both methods ask whether the app's account exists; reset discards the result.
	 */
	@Override
	public final void reset() {
		AppAuthenticator.hasAccount(this.owner.context);
	}

	@Override
	public final boolean isEnabled() {
		return AppAuthenticator.hasAccount(this.owner.context);
	}
}
