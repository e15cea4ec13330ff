/*
 * Confirms the contact-type dialog. It writes flags[0] and flags[1] to contact types 1 and 2, so
 * the array needs at least two entries. It then sends handler message 2 with arg1 = 1, which
 * ContactsHandler answers with refreshList(true).
 */
package my.cybelix.contacts;

import android.content.DialogInterface;
import android.os.Message;

final class SaveFlagsListener implements DialogInterface.OnClickListener {
	final ContactsActivity activity;
	final boolean[] flags;

	SaveFlagsListener(ContactsActivity activity, boolean[] flags) {
		this.activity = activity;
		this.flags = flags;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.setContactTypeFlag(1, flags[0]);
		activity.setContactTypeFlag(2, flags[1]);

		Message msg = activity.handler.obtainMessage(2);
		msg.arg1 = 1;
		activity.handler.sendMessage(msg);
	}
}
