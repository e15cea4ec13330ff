package my.cybelix.contacts;

import android.view.ContextMenu;
import android.view.MenuItem;

/**
 * Callbacks that build a context menu for a contact list item and handle the chosen menu entry.
 */
public interface ContextMenuListener {

	void onCreateContextMenu(ContactItem item, ContextMenu menu);

	boolean onContextItemSelected(ContactItem item, int whichBadge, MenuItem menuItem);

}
