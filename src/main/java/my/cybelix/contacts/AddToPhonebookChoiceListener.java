package my.cybelix.contacts;

import android.content.DialogInterface;

import my.cybelix.service.xmpp.XmppContact;

/**
 * Handles the add-to-phonebook dialog: row 0 creates a new phonebook contact for the XMPP
 * contact, row 1 adds it to an existing one.
 */
final class AddToPhonebookChoiceListener implements DialogInterface.OnClickListener {
	final ContactsActivity activity;
	final XmppContact contact;

	AddToPhonebookChoiceListener(ContactsActivity activity, XmppContact contact) {
		this.activity = activity;
		this.contact = contact;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			this.activity.addToNewPhonebookContact(this.contact);
			break;
		case 1:
			this.activity.addToExistingPhonebookContact(this.contact);
			break;
		}
	}
}
