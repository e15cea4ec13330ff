/*
 * Runs on the UI thread with the array loaded by ContactsLoaderThread, filling the activity's
 * contact picker and then attaching an EditorActionHandler that moves focus from the recipient
 * field to the message input.
 */
package my.cybelix.messages;

import com.jalvatra.contacts.Contact;

/**
 * Runnable used for updating the contact picker control.
 */
final class ContactsUpdater implements Runnable {

    final ContactsLoaderThread parent;
    final Contact[] contacts;

    ContactsUpdater(ContactsLoaderThread parent, Contact[] contacts)
    {
        this.parent = parent;
        this.contacts = contacts;
    }

    @Override
    public final void run()
    {
        parent.activity.contactPicker.setContacts(contacts);
        parent.activity.contactPicker.getRecipientField().setOnEditorActionListener(new EditorActionHandler(parent.activity, (byte) 0));
    }

}
