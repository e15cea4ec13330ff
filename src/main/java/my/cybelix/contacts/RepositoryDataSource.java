/*
 * Adapter the contacts cache loads through. It forwards to the repository's fetchContacts and
 * loadContacts, and turns any exception into a logged error and an empty list.
 */
package my.cybelix.contacts;

import com.jalvatra.contacts.ContactFilter;
import com.jalvatra.util.Log;

import java.util.Collections;
import java.util.List;

final class RepositoryDataSource implements ContactsDataSource {

	final ContactsRepository repository;

	private RepositoryDataSource(ContactsRepository contactsRepository) {
		this.repository = contactsRepository;
	}

	/**
	 * The byte argument is ignored; it only selects this package-visible constructor.
	 */
	RepositoryDataSource(ContactsRepository contactsRepository, byte unused) {
		this(contactsRepository);
	}

	@Override
	public final List loadFiltered(ContactFilter filter, boolean useCache) {
		List contacts;
		try {
			// useCache is passed on as fetchContacts' filterAccounts argument.
			contacts = this.repository.fetchContacts(filter, useCache);
		}catch(Exception e) {
			Log.e("ContactsRepositoryImpl fetch with filter error: "+e,e);
			// The empty list is immutable, so callers must not add to it.
			contacts = Collections.emptyList();
		}
		return contacts;
	}

	@Override
	public final List loadAll() {
		List contacts = Collections.emptyList();
		try {
			ContactsResult result = new ContactsResult();
			this.repository.loadContacts(result);
			// If loadContacts leaves contacts unset, this returns null rather than an empty list;
			// the empty default applies only when loadContacts throws.
			contacts = result.contacts;
		}catch(Exception e) {
			Log.e("ContactsRepositoryImpl fetch error: "+e,e);
		}
		return contacts;
	}
}
