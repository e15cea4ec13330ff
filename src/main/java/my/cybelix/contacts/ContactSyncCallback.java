package my.cybelix.contacts;

import com.jalvatra.c.ContactFilter;
import my.cybelix.util.DeviceInfo;

final class ContactSyncCallback implements ContactFilter {
	final ContactLoader owner;

	ContactSyncCallback(ContactLoader loader) {
		this.owner = loader;
	}

	/**
	 * Both methods call DeviceInfo.isEnabled(); reset discards the result.
	 */
	@Override
	public final void reset() {
		DeviceInfo.isEnabled();
	}

	@Override
	public final boolean isEnabled() {
		return DeviceInfo.isEnabled();
	}
}
