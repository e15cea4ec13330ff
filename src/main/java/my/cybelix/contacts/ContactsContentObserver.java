/*
 * Content observer that ContactsRepository registers on its content URI. On each change it asks
 * the repository's change notifier for a debounced notification, unless the repository's
 * notificationsEnabled flag is false.
 */
package my.cybelix.contacts;

import android.database.ContentObserver;

import com.jalvatra.util.Log;

final class ContactsContentObserver extends ContentObserver {

	final ContactsRepository repository;

	public ContactsContentObserver(ContactsRepository contactsRepository) {
		// Passing a null handler means onChange is not posted to any handler's thread.
		super(null);
		this.repository = contactsRepository;
	}

	@Override
	public final boolean deliverSelfNotifications() {
		return false;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// Read without locking, so the value at the moment of the change decides.
		boolean enabled = this.repository.notificationsEnabled;
		Log.v(String.format("ContactsContentObserver.onChange() selfChange:%b enabled:%b", new Object[] { Boolean.valueOf(selfChange), Boolean.valueOf(enabled) }));
		if(enabled) {
			try {
				// The repository registers this observer before it creates changeNotifier, so a
				// change arriving in between throws a NullPointerException here, which the catch
				// below only logs.
				this.repository.changeNotifier.scheduleNotification();
			}catch(Exception e) {
				Log.w("ContactsRepository error while submiting contacts change notification: " + e);
			}
		}
	}
}
