/*
 * Handles a choice in a two-item dialog about one XMPP contact. Index 0 starts an action for the
 * contact's URI and index 1 opens the contact for editing; any other value, such as a button id,
 * does nothing.
 */
package my.cybelix.contacts;

import android.content.DialogInterface;

import my.cybelix.service.xmpp.XmppContact;

final class ContactActionListener implements DialogInterface.OnClickListener {
	final ContactsActivity activity;
	final XmppContact contact;

	ContactActionListener(ContactsActivity activity, XmppContact contact) {
		this.activity = activity;
		this.contact = contact;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			activity.startActionForUri(contact.getUri());
			break;
		case 1:
			activity.editXmppContact(contact);
			break;
		}
	}
}
