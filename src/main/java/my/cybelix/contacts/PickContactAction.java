/*
 * Refreshable that, on each refresh, starts the contacts manager's intent for a result with
 * request code 0.
 */
package my.cybelix.contacts;

import android.content.Intent;

import my.cybelix.VippieApplication;

final class PickContactAction implements Refreshable {
	final ContactsActivity activity;

	PickContactAction(ContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void refresh() {
		Intent intent = VippieApplication.getContactsManager().createIntent();
		activity.startActivityForResult(intent, 0);
	}
}
