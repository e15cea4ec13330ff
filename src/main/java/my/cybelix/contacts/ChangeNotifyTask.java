/*
 * Timer task that tells the repository its contacts changed, but only if the notifier still holds
 * this task as its pending one.
 */
package my.cybelix.contacts;

import java.util.TimerTask;

final class ChangeNotifyTask extends TimerTask {

	final ContactsChangeNotifier notifier;

	ChangeNotifyTask(ContactsChangeNotifier contactsChangeNotifier) {
		this.notifier = contactsChangeNotifier;
	}

	@Override
	public final void run() {
		// A task that a newer scheduleNotification call has replaced does nothing here, so only
		// the latest one reaches the repository.
		if(this.notifier.pendingTask == this) {
			this.notifier.repository.onContactsChanged();
		}
	}
}
