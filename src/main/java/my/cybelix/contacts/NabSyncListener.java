/*
 * NAB listener that holds the contacts activity and declares no methods of its own.
 */
package my.cybelix.contacts;

import my.cybelix.nab.NabListener;

final class NabSyncListener implements NabListener {
	final ContactsActivity activity;

	NabSyncListener(ContactsActivity activity) {
		this.activity = activity;
	}
}
