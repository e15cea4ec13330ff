/*
 * Handles a pick from a list of URIs. The clicked position indexes uriSource.getUris(), and that
 * URI is returned to the activity with the contact's name before the dialog is dismissed. The
 * dialog's items must therefore be in the same order as getUris().
 */
package my.cybelix.contacts;

import android.content.DialogInterface;

import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Uri;

final class UriPickListener implements DialogInterface.OnClickListener {
	final ContactsActivity activity;
	final PhoneTypes uriSource;
	final Contact account;

	UriPickListener(ContactsActivity activity, PhoneTypes uriSource, Contact account) {
		this.activity = activity;
		this.uriSource = uriSource;
		this.account = account;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Uri uri = uriSource.getUris()[which];
		String displayName = account.getName();
		activity.returnResult(uri, displayName);
		dialog.dismiss();
	}
}
