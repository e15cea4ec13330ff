package my.cybelix.contacts;

/**
 * Callback for a tap on a contact list item.
 */
public interface ItemClickListener {

	void onItemClick(ContactItem item);

}
