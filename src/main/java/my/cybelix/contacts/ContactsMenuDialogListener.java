/*
 * Handles a choice from the dialog that ContactsMenuHandler shows on a tap, calling into the
 * activity through the handler's contactsActivity field.
 */
package my.cybelix.contacts;

import android.content.DialogInterface;

import com.jalvatra.contacts.Contact;

/**
 * Handles the two-entry dialog from ContactsMenuHandler.onItemClick. Index 0 calls through
 * startAction, index 1 messages through startSecondaryAction, and other indexes do nothing.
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
        // The dialog lists call and then send message, so which follows that array order.
        switch (which)
        {
            case 0:
            {
                menuHandler.contactsActivity.startAction(contact);
                break;
            }
            case 1:
            {
                menuHandler.contactsActivity.startSecondaryAction(contact);
                break;
            }
        }
    }
}
