/*
 * Runs the deletion once the user confirms in the dialog opened by BaseContactsMenuHandler, and
 * shows an error toast when removeContact reports failure.
 */
package my.cybelix.contacts;

import android.content.DialogInterface;

import com.jalvatra.contacts.Contact;

import my.cybelix.R;

final class BaseDeleteContactConfirmListener implements DialogInterface.OnClickListener
{
    private final BaseContactsMenuHandler menuHandler;
    private final Contact contact;

    BaseDeleteContactConfirmListener(final BaseContactsMenuHandler handler, Contact contact)
    {
        this.menuHandler = handler;
        this.contact = contact;
    }

    @Override
    public final void onClick(final DialogInterface clickDialogInterface, int which)
    {
        // which is not checked, so any click delivered here deletes the contact. A successful
        // delete shows nothing.
        boolean removed = BaseContactsMenuHandler.removeContact(this.contact);
        if (!removed)
        {
            this.menuHandler.activity.showToast(R.string.contact_delete_error);
        }
    }
}
