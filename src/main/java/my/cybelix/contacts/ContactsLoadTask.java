/*
 * Background loader that hands loaded contacts to the activity's handler as message 1 with arg1 =
 * 1, so ContactsHandler puts them into the main contacts list. Building it also installs the given
 * handler on the activity.
 */
package my.cybelix.contacts;

import android.os.Handler;
import android.os.Message;

import java.util.List;

final class ContactsLoadTask extends BaseContactsLoadTask {
	final ContactsActivity activity;

	public ContactsLoadTask(ContactsActivity activity,
			Handler handler, ContactsLoader[] loaders, int collections) {
		super(loaders, collections);
		this.activity = activity;
		activity.handler = handler;
	}

	@Override
	protected final void onContactsLoaded(List list) {
		Message msg = activity.handler.obtainMessage(1);
		msg.obj = list;
		msg.arg1 = 1;

		activity.handler.sendMessage(msg);
	}
}
