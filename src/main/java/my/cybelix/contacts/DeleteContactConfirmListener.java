/*
 * Calls ContactsMenuHandler.deleteContact once the user confirms, and shows an error toast through
 * the handler's activity when it returns false.
 */
package my.cybelix.contacts;

import android.content.DialogInterface;

import com.jalvatra.contacts.Contact;

import my.cybelix.R;

final class DeleteContactConfirmListener implements DialogInterface.OnClickListener
{
    private final ContactsMenuHandler menuHandler;
    private final Contact contact;

    DeleteContactConfirmListener(final ContactsMenuHandler handler, Contact contact)
    {
        menuHandler = handler;
        this.contact = contact;
    }

    @Override
    public final void onClick(final DialogInterface clickDialogInterface, int which)
    {
        // which is not checked, so any click delivered here starts the deletion.
        if (!menuHandler.deleteContact(contact))
        {
            menuHandler.contactsActivity.showToast(R.string.contact_delete_error);
        }
    }
}
