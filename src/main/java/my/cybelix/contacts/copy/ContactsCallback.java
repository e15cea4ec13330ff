package my.cybelix.contacts.copy;

import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.jalvatra.contacts.Contact;

import my.cybelix.VippieApplication;
import my.cybelix.contacts.ContactItemCallbacks;

/**
 * Handles row events for the copy screen's contact items. A row click flips that item's checked
 * flag, clears the select-all box, then calls notifyDataSetChanged, which redraws the list and
 * reruns updateButtons. Photos are fetched from the contacts manager.
 */
final class ContactsCallback implements ContactItemCallbacks {
    final CopyContactsActivity activity;
    
    ContactsCallback(CopyContactsActivity activity) {
    	this.activity = activity;
    }

    @Override
    public final void onContactClicked(Contact contact) {
    	
    }

    @Override
    public final Bitmap getContactPhoto(Contact contact) {
        return VippieApplication.getContactsManager().loadPhoto(contact, new BitmapCallback(this));
    }

    @Override
    public final void onItemClick(my.cybelix.contacts.ContactItem item) {
        SelectableContactItem contact = (SelectableContactItem)item;
        contact.checked = !contact.checked;
        activity.selectAll.setChecked(false);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreateContextMenu(my.cybelix.contacts.ContactItem item, ContextMenu menu) {

    }


    @Override
    public final boolean onContextItemSelected(my.cybelix.contacts.ContactItem item, int buttonId, MenuItem menuItem) {
    	// Returning false leaves the context menu item unhandled.
    	return false;
    }
}
