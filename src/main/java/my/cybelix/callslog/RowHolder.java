/*
 * Caches the four child views of a call log row, as found by CallLogEntry.
 */
package my.cybelix.callslog;

import android.widget.ImageView;
import android.widget.TextView;

final class RowHolder {
	public ImageView icon;
	public TextView name;
	public TextView dateTime;
	public ImageView button;
	
	RowHolder() {}
}
