/*
 * Fills a caller's list with items for the contacts that the shared manager returns through a
 * ContactsFilterHelper built from the context. Each Contact is converted by the ContactItemPool,
 * with the callbacks store, and appended in order. Nothing is cleared first, so items add to what
 * the list already holds.
 */
package my.cybelix.contacts;

import android.content.Context;

import com.jalvatra.contacts.Contact;

import java.util.List;

import my.cybelix.VippieApplication;

public final class VippieContactLoader implements ContactsLoader {
	private ContactItemPool converter;
	private ContactItemCallbacks contactStore;
	private ContactsFilterHelper contactSource;
	private Context context;

	public VippieContactLoader(Context context, ContactItemCallbacks contactCallback, ContactItemPool converter) {
		this.context = context;
		this.contactStore = contactCallback;
		this.converter = converter;
		this.contactSource = new ContactsFilterHelper(context);
	}

	@Override
	public final void addContacts(List target) {
		List all = VippieApplication.getContactsManager().filterContacts(contactSource);
		for (int i = 0; i < all.size(); i++) {
			Contact current = (Contact) all.get(i);
			// convert
			target.add(converter.getUriItem(current, contactStore));
		}
	}
}
