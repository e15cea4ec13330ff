package my.cybelix.contacts;

import android.content.DialogInterface;

import com.jalvatra.c.Contact;

/**
 * Handles the two-entry dialog from ContactsMenuHandler.onItemClick. Index 0 calls through
 * access$2700, index 1 messages through access$3500, and other indexes do nothing.
 */
final class ContactsMenuDialogListener implements DialogInterface.OnClickListener
{
    private final ContactsMenuHandler menuHandler;
    private final Contact contact;

    ContactsMenuDialogListener(final ContactsMenuHandler handler, Contact contact)
    {
        menuHandler = handler;
        this.contact = contact;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which)
    {
        switch (which)
        {
            case 0:
            {
                ContactsActivity.access$2700(menuHandler.contactsActivity, contact);
                break;
            }
            case 1:
            {
                ContactsActivity.access$3500(menuHandler.contactsActivity, contact);
                break;
            }
        }
    }
}
