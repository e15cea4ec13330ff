/*
 * Builds list items from the shared contacts manager. addContacts asks the manager for contacts
 * that pass a ContactSyncCallback filter. convertAll then turns each Contact into an item through
 * the ContactItemPool, passing the callbacks store, and appends it to the caller's list in order.
 * The filter reads this loader's context field, so that field must stay set.
 */
package my.cybelix.contacts;

import android.content.Context;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactFilter;

import java.util.List;

import my.cybelix.VippieApplication;

public class ContactLoader implements ContactsLoader {
	protected ContactItemPool converter;
	protected ContactItemCallbacks contactStore;
	protected Context context;
	/**
	 * Initialised before the constructor body runs, so it holds this loader and reads the context
	 * field only when it is called later.
	 */
	private ContactFilter callback = new ContactSyncCallback(this);

	public ContactLoader(Context context, ContactItemCallbacks contactCallback, ContactItemPool converter) {
		this.context = context;
		this.converter = converter;
		this.contactStore = contactCallback;
	}

	@Override
	public final void addContacts(List target) {
		// all contacts
		List phoneContacts = VippieApplication.getContactsManager().filterContacts(callback);
		convertAll(phoneContacts, target);
	}

	protected void convertAll(List source, List target) {
		for (int i = 0; i < source.size(); i++) {
			Contact current = (Contact) source.get(i);
			// convert
			target.add(converter.getUriItem(current, contactStore));
		}
	}
}
