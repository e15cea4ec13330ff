/*
 * Contact list item with a mutable checked flag that holds the copy screen's selection; it starts
 * false.
 */
package my.cybelix.contacts.copy;

import com.jalvatra.contacts.Contact;

import my.cybelix.contacts.ContactItemCallbacks;
import my.cybelix.contacts.ContactsListAdapter;

final class SelectableContactItem extends ContactsListAdapter {
    public boolean checked;

    public SelectableContactItem(Contact contact, ContactItemCallbacks callbacks) {
        super(contact, callbacks);
    }
}
