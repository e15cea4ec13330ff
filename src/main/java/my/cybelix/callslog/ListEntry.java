/*
 * Contract for one row of the call log list: creating its layout and view holder, binding,
 * handling clicks and context menus, and loading contacts.
 */
package my.cybelix.callslog;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

public interface ListEntry {
	long getId();
	
	int getLayoutId();

	Object createViewHolder(View view);

	void bindView(Object tag);
	
	void unbind();

	void onClick(Context context);

	void onCreateContextMenu(ContextMenu menu);
	
	boolean onContextItemSelected(Context context, MenuItem item);
	
	void loadContact();
}
