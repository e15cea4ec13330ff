/*
 * Out-parameter that loadContacts fills; RepositoryDataSource.loadAll reads its contacts list.
 */
package my.cybelix.contacts;

import java.util.List;
import java.util.Map;

public final class ContactsResult {

	public List contacts;
	public Map contactsById;
	public Map contactsByNumber;

	protected ContactsResult() {}
}
