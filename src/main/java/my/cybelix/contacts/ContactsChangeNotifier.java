/*
 * Debounces contact change notifications. Each scheduleNotification call cancels the pending task
 * and schedules a fresh ChangeNotifyTask 2000 ms out. A burst of calls 500 ms apart therefore
 * reaches the repository's onContactsChanged once, two seconds after the last call.
 */
package my.cybelix.contacts;

import java.util.Timer;
import java.util.TimerTask;

final class ContactsChangeNotifier {

	/**
	 * ChangeNotifyTask reads this to see whether it is still current; it is written only under
	 * this object's lock.
	 */
	TimerTask pendingTask;
	private Timer timer;
	final ContactsRepository repository;

	private ContactsChangeNotifier(ContactsRepository contactsRepository) {
		this.repository = contactsRepository;
	}

	ContactsChangeNotifier(ContactsRepository contactsRepository, byte unused) {
		this(contactsRepository);
	}

	public final synchronized void scheduleNotification() {
		// The timer thread is created on first use and then reused.
		if(this.timer == null) {
			this.timer = new Timer("ContactsChangeNotifyTimer");
		}
		if(this.pendingTask != null) {
			this.pendingTask.cancel();
		}
		this.pendingTask = new ChangeNotifyTask(this);
		this.timer.schedule(this.pendingTask, 2000L);
	}
}
