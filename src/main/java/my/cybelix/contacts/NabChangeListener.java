/*
 * NAB listener that holds the contacts activity and declares no methods of its own.
 */
package my.cybelix.contacts;

import my.cybelix.nab.NabListener;

final class NabChangeListener implements NabListener {
	final ContactsActivity activity;

	NabChangeListener(ContactsActivity activity) {
		this.activity = activity;
	}
}
