package my.cybelix.contacts;

import java.util.List;

public interface ContactsLoader {

	/**
	 * Appends to the list it is given. BaseContactsLoadTask passes one shared list through every
	 * loader in order.
	 */
	void addContacts(List contacts);

}
