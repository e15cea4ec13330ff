package my.cybelix.messages.widget;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder object, which references the views of a message list row.
 */
final class ViewHolder {
	/**
	 * A field is null when the row layout lacks that id. getView checks only icon and address for
	 * null.
	 */
	public ImageView icon;
	public TextView address, text, date;
}
