/*
 * Handles taps and long-press menus on XMPP contact rows for ContactsActivity. A tap sends the
 * contact's URI either back as the pick result or on to startActionForUri. The context menu adds
 * message (NORMAL mode only), edit and delete with IDs 5, 2 and 3, and onContextItemSelected
 * passes those IDs on to the activity. Delete goes through a confirmation served by
 * XmppContactDeleteListener, which uses this handler's activity field.
 */
package my.cybelix.contacts;

import android.view.ContextMenu;
import android.view.MenuItem;

import my.cybelix.R;
import my.cybelix.service.xmpp.XmppContact;
import my.cybelix.util.DeviceInfo;

final class XmppContactMenuHandler implements ItemClickListener, ContextMenuListener, ContactItemListener
{
    /**
     * Package-private so that XmppContactDeleteListener can reach the activity through this
     * handler.
     */
    final ContactsActivity activity;

    private XmppContactMenuHandler(final ContactsActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    XmppContactMenuHandler(final ContactsActivity activity, byte marker)
    {
        this(activity);
    }

    /**
     * In pick mode, the contact's address and its display name go to returnResult. Otherwise the
     * address goes to startActionForUri.
     */
    @Override
    public final void onItemClick(final ContactItem item)
    {
        // Every item passed to this handler must be an XmppContactItem; any other type fails the
        // cast with a ClassCastException.
        XmppContactItem auxItem = ((XmppContactItem) item);
        this.activity.hideKeyboard();
        XmppContact contact = auxItem.getContact();
        switch (this.activity.mode)
        {
            case PICK_PHONE_NUMBER:
                this.activity.returnResult(contact.getUri(), contact.getDisplayName());
                break;
            default:
                this.activity.startActionForUri(contact.getUri());
                break;
        }
    }

    @Override
    public final void onCreateContextMenu(final ContactItem item, final ContextMenu menu)
    {
        menu.setHeaderTitle(((XmppContactItem) item).getContact().getName());
        DeviceInfo.hasTelephony();
        // In any mode other than NORMAL, the message entry is left out, so only edit and delete
        // appear.
        if (this.activity.mode == ContactsMode.NORMAL)
        {
            menu.add(0, 5, 0, R.string.menu_send_msg);
        }

        menu.add(0, 2, 0, R.string.menu_edit);
        menu.add(0, 3, 0, R.string.menu_delete);
    }

    /**
     * ID 6 is handled although this menu never adds it. Unknown IDs go to superMenuItemSelected, and its
     * result is returned.
     */
    @Override
    public final boolean onContextItemSelected(final ContactItem item, final int pos, final MenuItem menu)
    {
        boolean handled = true;
        XmppContact contact = ((XmppContactItem) item).getContact();
        switch (menu.getItemId())
        {
            case 2:
                // Edit hands the XMPP contact to the activity.
                this.activity.editXmppContact(contact);
                break;
            case 3:
                // The contact's display name is the text shown in the delete confirmation.
                String emptyString = contact.getDisplayName();
                XmppContactDeleteListener deletelistener = new XmppContactDeleteListener(this, contact);
                this.activity.showDeleteConfirmation(emptyString, deletelistener);
                break;
            case 5:
                // Message takes the same startActionForUri path as a tap outside pick mode.
                this.activity.startActionForUri(contact.getUri());
                break;
            case 6:
                this.activity.showAddToPhonebookDialog(contact);
                break;
            default:
                handled = this.activity.superMenuItemSelected(pos, menu);
                break;
        }

        return handled;
    }
}
