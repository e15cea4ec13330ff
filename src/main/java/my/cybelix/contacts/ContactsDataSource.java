/*
 * Source a contacts cache loads from, either everything at once or a filtered list.
 */
package my.cybelix.contacts;

import com.jalvatra.contacts.ContactFilter;

import java.util.List;

public interface ContactsDataSource {

	List loadAll();

	List loadFiltered(ContactFilter filter, boolean useCache);

}
