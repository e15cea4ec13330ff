/*
 * Reads every contact from the application's contacts manager on this background thread, then
 * posts a ContactsUpdater through runOnUiThread so the picker is only touched on the UI thread.
 */
package my.cybelix.messages;

import com.jalvatra.contacts.Contact;

import my.cybelix.VippieApplication;

/**
 * Thread used for loading contact entries and updating the contact picker.
 */
final class ContactsLoaderThread extends Thread {

    final MessagesActivity activity;

    ContactsLoaderThread(MessagesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        final Contact[] tempRecipients = (Contact[]) VippieApplication.getContactsManager().getAllContacts().toArray(new Contact[0]);
        activity.runOnUiThread(new ContactsUpdater(this, tempRecipients));
    }

}
