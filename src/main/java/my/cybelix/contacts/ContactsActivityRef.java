package my.cybelix.contacts;

import my.cybelix.nab.NabListener;

/**
 * Holds the activity for NabListener use and declares no methods of its own.
 */
final class ContactsActivityRef implements NabListener {
	final ContactsActivity activity;

	ContactsActivityRef(ContactsActivity activity) {
		this.activity = activity;
	}
}
