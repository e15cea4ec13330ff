package my.cybelix.contacts;

import my.cybelix.nab.NabListener;

/**
 * Holds the activity for NabListener use and declares no methods of its own.
 */
final class ContactsActivityRef2 implements NabListener {
	final ContactsActivity activity;

	ContactsActivityRef2(ContactsActivity activity) {
		this.activity = activity;
	}
}
