/*
 * Routes taps, long-press menus and menu choices on contact rows to actions on the owning
 * ContactsActivity. A tap either returns a picked number in pick mode or opens a call/message
 * dialog served by BaseContactsMenuDialogListener. The context menu adds entries whose IDs
 * onContextItemSelected switches on. Delete is confirmed through BaseDeleteContactConfirmListener,
 * which calls the static removeContact. Both listeners reach the activity through this handler's
 * activity field.
 */
package my.cybelix.contacts;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Log;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.contacts.edit.ContactEditActivity;
import my.cybelix.util.DeviceInfo;

/**
 * Responsible for handling contact clicks, context menus and context menu clicks
 * in the contacts list.
 */
class BaseContactsMenuHandler implements ContextMenuListener, ContactItemCallbacks
{
    /**
     * Package-private so that BaseContactsMenuDialogListener and BaseDeleteContactConfirmListener
     * can call back into the activity through this handler.
     */
    final ContactsActivity activity;

    private BaseContactsMenuHandler(final ContactsActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    BaseContactsMenuHandler(final ContactsActivity activity, byte marker)
    {
        this(activity);
    }

    /**
     * Hides the keyboard, then opens ContactInfoActivity for the contact through showContactInfo.
     */
    @Override
    public final void onContactClicked(final Contact contact)
    {
        this.activity.hideKeyboard();
        this.showContactInfo(contact);
    }

    /**
     * The activity's photoCallback is handed to the loader, so a photo that finishes loading later
     * asks the activity to refresh through ContactPhotoCallback.
     */
    @Override
    public final Bitmap getContactPhoto(final Contact contact)
    {
        return VippieApplication.getContactsManager().loadPhoto(contact, this.activity.photoCallback);
    }

    @Override
    public void onItemClick(final ContactItem listItem)
    {
        // Casting null succeeds, so a null listItem gets past this line and is then ignored by the
        // check below.
        ContactsListAdapter adapterItem = ((ContactsListAdapter) listItem);
        this.activity.hideKeyboard();
        if (listItem != null)
        {
            ContactsMode mode = this.activity.mode;
            switch (mode)
            {
                case PICK_PHONE_NUMBER:
                {
                    Contact contact = adapterItem.getContact();
                    if (contact != null)
                    {
                        Log.v(String.format("Picked contact: %s", contact.getName()));
                        int contactTypeMask = this.activity.contactTypeMask;
                        // With more than one match, for example a mask that admits both of a
                        // contact's two numbers, the user chooses in showContactOptions. Otherwise
                        // the first matching URI and the contact name go straight back through
                        // returnResult.
                        if (PhoneTypes.countMatchingTypes(contact, contactTypeMask) > 1)
                        {
                            this.activity.showContactOptions(activity, contact);
                        } else
                        {
                            this.activity.returnResult(PhoneTypes.findFirstUri(contact, contactTypeMask), contact.getName());
                        }
                    }
                    break;
                }
                default:
                {
                    // The order of these entries fixes the indexes that
                    // BaseContactsMenuDialogListener reads: 0 is call and 1 is send message.
                    String[] items = {this.activity.getResources().getString(R.string.menu_call), this.activity.getResources().getString(R.string.menu_send_msg)};
                    BaseContactsMenuDialogListener listener = new BaseContactsMenuDialogListener(this, adapterItem.getContact());
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    // The dialog title is the row's title, not a name looked up from the contact.
                    builder.setTitle(adapterItem.getTitle());
                    builder.setItems(items, listener);
                    builder.create().show();
                    break;
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(final ContactItem listItem, final ContextMenu menu)
    {
        // The header comes from getContactNameOrDefault with a null fallback.
        menu.setHeaderTitle(VippieApplication.getContactNameOrDefault(((ContactsListAdapter) listItem).getContact(), null));
        // IDs 4, 5, 1 and 3 are the values onContextItemSelected switches on, and the order of the
        // add calls sets the display order. ID 2 (edit) is handled there but never added here.
        menu.add(0, 4, 0, R.string.menu_call);
        DeviceInfo.hasTelephony();
        menu.add(0, 5, 0, R.string.menu_send_msg);
        menu.add(0, 1, 0, R.string.menu_view_contact);
        menu.add(0, 3, 0, R.string.menu_delete_contact);
    }

    /**
     * Deletion here goes through removeContact, not the account-scoped delete. Unknown IDs go to
     * superMenuItemSelected.
     */
    @Override
    public boolean onContextItemSelected(final ContactItem item, final int pos, final MenuItem menuItem)
    {
        boolean handled = true;
        // The contact is read once for all branches; the default branch does not use it.
        Contact contact = ((ContactsListAdapter) item).getContact();
        switch (menuItem.getItemId())
        {
            case 1:
                this.showContactInfo(contact);
                break;
            // Edit opens ContactEditActivity with the standard EDIT action and passes the
            // contact's ID as EXTRA_CONTACT_ID.
            case 2:
            {
                Intent intent = new Intent(this.activity, ContactEditActivity.class);
                intent.setAction("android.intent.action.EDIT");
                intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
                this.activity.startActivity(intent);
                break;
            }
            // Nothing is removed yet. The contact's name is shown in a confirmation, and removal
            // runs later in BaseDeleteContactConfirmListener.
            case 3:
                String emptyString = contact.getName();
                BaseDeleteContactConfirmListener navigateListener = new BaseDeleteContactConfirmListener(this, contact);
                this.activity.showDeleteConfirmation(emptyString, navigateListener);
                break;
            case 4:
                this.activity.startAction(contact);
                break;
            case 5:
                this.activity.startSecondaryAction(contact);
                break;
            default:
                // The activity's result becomes this method's return value, so an ID that neither
                // side knows can be reported as unhandled.
                handled = this.activity.superMenuItemSelected(pos, menuItem);
                break;
        }

        return handled;
    }

    /**
     * Returns whether the contacts manager deleted the contact. Any exception is logged as a
     * warning and reported as false, so the caller only has to check the boolean.
     */
    static boolean removeContact(final Contact contact)
    {
        boolean removed;
        try
        {
            removed = VippieApplication.getContactsManager().deleteContact(contact);
        }
        catch (Exception exception)
        {
            Log.w(exception);
            removed = false;
        }

        return removed;
    }

    /**
     * contact must be non-null. Its getId value travels as EXTRA_CONTACT_ID.
     */
    private void showContactInfo(final Contact contact)
    {
        Intent intent = new Intent(this.activity, ContactInfoActivity.class);
        intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
        this.activity.startActivity(intent);
    }
}
