/*
 * Runs each ContactsLoader in array order, all adding to one shared list, then passes that list to
 * the subclass through onContactsLoaded. ContactsLoadExecutor accepts these tasks.
 */
package my.cybelix.contacts;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContactsLoadTask implements Runnable {

	private ContactsLoader[] loaders;
	private int priority;

	public BaseContactsLoadTask(ContactsLoader[] loader, int priority) {
		this.loaders = loader;
		this.priority = priority;
	}

	@Override
	public final void run() {
		Log.v("Contacts loading thread started");
		ArrayList contacts = new ArrayList();
		if(this.loaders != null) {
			try {
				// One try wraps the whole loop, so a loader that throws skips every loader after
				// it, while contacts already added stay in the list.
				for (ContactsLoader loader : this.loaders) {
					loader.addContacts(contacts);
				}
			} catch (Exception e) {
				Log.e("ContactsLoadExecutor error loading contacts: " + e, e);
			}
		}
		// Reached even when loaders is null or a loader failed, so the subclass always gets a
		// list, possibly empty.
		onContactsLoaded(contacts);
	}

	protected abstract void onContactsLoaded(List list);

}
