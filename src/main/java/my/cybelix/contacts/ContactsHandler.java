/*
 * Passes messages on the UI thread into ContactsActivity and its two contacts lists. Code 1
 * carries a loaded List of ContactItem, and its arg1 picks the main list (1) or the NAB list (3).
 * Codes 2 and 3 call refreshList with true or false, 4 redraws both lists, 5 adds a new XMPP
 * contact as a source, and 6 posts images with a Boolean flag.
 */
package my.cybelix.contacts;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import my.cybelix.service.xmpp.XmppContact;

final class ContactsHandler extends Handler {
	final ContactsActivity activity;

	ContactsHandler(ContactsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// loaded contacts, arg1 selects the target list
		case 1:
			List list = (List)msg.obj;

			switch (msg.arg1) {
			case 1:
				Integer.valueOf(1);
				populate(activity.contactsList, list);
				break;

			case 3:
				Integer.valueOf(3);
				populate(activity.nabContactsList, list);
				break;
			}

			break;

		case 2:
			activity.refreshList(true);
			break;

		case 3:
			activity.refreshList(false);
			break;
			
		case 4:
			activity.nabContactsList.refresh();
			activity.contactsList.refresh();
			break;

		// XMPP contact added
		case 5:
			XmppContact contact = (XmppContact)msg.obj;
			activity.contactsList.addSource(new XmppContactMatcher(contact));
			activity.contactsList.refresh();
			break;

		case 6:
			activity.postImages((Boolean)msg.obj);			
			break;
		}

	}

	/**
	 * Items are set before the filter is applied, so the add button's visibility reflects the new
	 * items once they are filtered.
	 */
	private void populate(ContactsList list, List items) {
		list.hideMessage();
		list.setContacts((ContactItem[])items.toArray(new ContactItem[0]));
		list.setFilter(activity.searchQuery);
	}
}
