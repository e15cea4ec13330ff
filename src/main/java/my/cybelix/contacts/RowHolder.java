/*
 * Caches one suggestion row's name and phone views for reuse.
 */
package my.cybelix.contacts;

import android.widget.TextView;

final class RowHolder {
	public TextView nameView;
	public TextView phoneView;

	RowHolder() {

	}
}
