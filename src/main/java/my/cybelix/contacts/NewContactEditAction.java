/*
 * Refreshable used as a create action: each refresh starts ContactEditActivity with ACTION_INSERT
 * and no data URI.
 */
package my.cybelix.contacts;

import android.content.Intent;

import my.cybelix.contacts.edit.ContactEditActivity;

final class NewContactEditAction implements Refreshable {
	final ContactsActivity activity;

	NewContactEditAction(ContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void refresh() {
		Intent i = new Intent(activity, ContactEditActivity.class);
		i.setAction(Intent.ACTION_INSERT);
		activity.startActivity(i);
	}
}
