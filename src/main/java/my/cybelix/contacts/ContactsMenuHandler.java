/*
 * Replaces the base handler's tap, context-menu and delete behavior for the main contacts list. A
 * tap either returns a picked number or opens a call/message dialog served by
 * ContactsMenuDialogListener. The context menu offers call, message, view and delete, and
 * onContextItemSelected dispatches its choices by ID. Delete goes through a confirmation whose
 * DeleteContactConfirmListener calls back into deleteContact, which removes the contact within the
 * app's account.
 */
package my.cybelix.contacts;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Log;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.contacts.auth.AppAuthenticator;
import my.cybelix.contacts.edit.ContactEditActivity;
import my.cybelix.util.DeviceInfo;

/**
 * Like {@link BaseContactsMenuHandler}, but shows contacts with
 * {@link NabContactInfoActivity} and deletes them from the app's account.
 */
final class ContactsMenuHandler extends BaseContactsMenuHandler
{
    /**
     * Holds the same activity that was passed to the superclass, so the listeners in this package
     * can reach it through this type.
     */
    final ContactsActivity contactsActivity;

    private ContactsMenuHandler(final ContactsActivity activity)
    {
        super(activity, ((byte)0));
        this.contactsActivity = activity;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ContactsMenuHandler(final ContactsActivity activity, byte marker)
    {
        this(activity);
    }

    /**
     * In PICK_PHONE_NUMBER mode, a contact with more than one number matching contactTypeMask goes
     * to showContactOptions to choose one. Otherwise its first matching URI goes straight to returnResult.
     * Any other mode shows a call/message dialog.
     */
    @Override
    public final void onItemClick(final ContactItem listItem)
    {
        // Casting null succeeds, so a null listItem gets past this line and is then ignored by the
        // check below.
        ContactsListAdapter adapterItem = ((ContactsListAdapter)listItem);
        // The keyboard is hidden before either branch, even when the item turns out to be null.
        this.contactsActivity.hideKeyboard();
        if (listItem != null)
        {
            ContactsMode mode = this.contactsActivity.mode;
            switch (mode)
            {
                case PICK_PHONE_NUMBER:
                {
                    Contact contact = adapterItem.getContact();
                    if (contact != null)
                    {
                        Log.v(String.format("Picked contact: %s", contact.getName()));
                        int contactTypeMask = this.contactsActivity.contactTypeMask;
                        // A mask that admits two of the contact's numbers gives a count of 2,
                        // which opens the chooser; one match or fewer goes to returnResult.
                        if (PhoneTypes.countMatchingTypes(contact, contactTypeMask) > 1)
                        {
                            this.contactsActivity.showContactOptions(contactsActivity, contact);
                        }
                        else
                        {
                            this.contactsActivity.returnResult(PhoneTypes.findFirstUri(contact, contactTypeMask), contact.getName());
                        }
                    }
                    break;
                }
                default:
                {
                    // The order of these entries sets the indexes that ContactsMenuDialogListener
                    // switches on.
                    String[] items = {this.contactsActivity.getResources().getString(R.string.menu_call), this.contactsActivity.getResources().getString(R.string.menu_send_msg)};
                    ContactsMenuDialogListener listener = new ContactsMenuDialogListener(this, adapterItem.getContact());
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.contactsActivity);
                    // The dialog title is the row's title.
                    builder.setTitle(adapterItem.getTitle());
                    builder.setItems(items, listener);
                    builder.create().show();
                    break;
                }
            }
        }
    }

    @Override
    public final void onCreateContextMenu(final ContactItem listItem, final ContextMenu menu)
    {
        // The header comes from getContactNameOrDefault with a null fallback.
        menu.setHeaderTitle(VippieApplication.getContactNameOrDefault(((ContactsListAdapter)listItem).getContact(), null));
        // The order of the add calls sets the display order: call, message, view, delete. Each ID
        // matches a case in onContextItemSelected.
        menu.add(0, 4, 0, R.string.menu_call);
        DeviceInfo.hasTelephony();
        menu.add(0, 5, 0, R.string.menu_send_msg);
        menu.add(0, 1, 0, R.string.menu_view_contact);
        menu.add(0, 3, 0, R.string.menu_delete_contact);
    }

    /**
     * ID 2 (edit) is handled even though this menu does not add it. Unknown IDs go to superMenuItemSelected,
     * and its result is returned.
     */
    @Override
    public final boolean onContextItemSelected(final ContactItem item, final int pos, final MenuItem menuItem)
    {
        Intent intent;
        boolean handled = true;
        Contact contact = ((ContactsListAdapter)item).getContact();
        switch (menuItem.getItemId())
        {
        case 1:
            // View opens NabContactInfoActivity rather than ContactInfoActivity, passing the
            // contact's ID under EXTRA_CONTACT_ID.
            intent = new Intent(contactsActivity, NabContactInfoActivity.class);
            intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
            this.contactsActivity.startActivity(intent);
            break;
        case 2:
        {
            intent = new Intent(contactsActivity, ContactEditActivity.class);
            // Uses the standard EDIT intent action.
            intent.setAction("android.intent.action.EDIT");
            intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
            this.contactsActivity.startActivity(intent);
            break;
        }
        case 3:
        {
            // Nothing is removed yet. The name is shown in the confirmation, and removal waits for
            // DeleteContactConfirmListener.
            String contactName = contact.getName();
            DeleteContactConfirmListener navigateListener = new DeleteContactConfirmListener(this, contact);
            this.contactsActivity.showDeleteConfirmation(contactName, navigateListener);
            break;
        }
        case 4:
            this.contactsActivity.startAction(contact);
            break;
        case 5:
            this.contactsActivity.startSecondaryAction(contact);
            break;
        default:
            handled = this.contactsActivity.superMenuItemSelected(pos, menuItem);
            break;
        }

        return handled;
    }

    /**
     * Deletes within the app's account by passing the account's type and name to the contacts
     * manager. Any exception, including one raised while looking up the account, is logged as a
     * warning and yields false, which the confirm listener turns into an error toast.
     */
    final boolean deleteContact(final Contact contact)
    {
        boolean deleted;
        try
        {
            // The account is looked up twice, once for its type and once for its name.
            String accountType = AppAuthenticator.getAccount(contactsActivity).type;
            String accountName = AppAuthenticator.getAccount(contactsActivity).name;
            deleted = VippieApplication.getContactsManager().deleteContact(contact, accountType, accountName);
        }
        catch (Exception exception)
        {
            Log.w(exception);
            deleted = false;
        }

        return deleted;
    }
}
