/*
 * Turns a choice in the call/message dialog into an action on the stored contact by calling back
 * into the handler's activity. Index 0 starts the primary action, index 1 the secondary one, and
 * any other index does nothing.
 */
package my.cybelix.contacts;

import android.content.DialogInterface;

import com.jalvatra.contacts.Contact;

final class BaseContactsMenuDialogListener implements DialogInterface.OnClickListener
{
    private final BaseContactsMenuHandler menuHandler;
    private final Contact contact;

    BaseContactsMenuDialogListener(final BaseContactsMenuHandler menu, Contact contact)
    {
        this.menuHandler = menu;
        this.contact = contact;
    }

    @Override
    public final void onClick(final DialogInterface clickDialogInterface, int which)
    {
        switch (which)
        {
            // Index 0 is the first dialog entry, menu_call, in the array built by
            // BaseContactsMenuHandler.onItemClick.
            case 0:
            {
                this.menuHandler.activity.startAction(this.contact);
                break;
            }
            case 1:
            {
                this.menuHandler.activity.startSecondaryAction(this.contact);
                break;
            }
        }
    }
}
