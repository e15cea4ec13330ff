/*
 * Row views and checkbox listener cached in each row's tag.
 */
package my.cybelix.contacts.copy;

import android.widget.CheckBox;
import android.widget.TextView;

final class ViewHolder {
	public TextView label;
	public CheckBox checkBox;
	public CheckedChangeListener listener;
}
