/*
 * Keeps the child views of one contacts list row, stored as the row tag so getView can rebind a
 * recycled row without calling findViewById again.
 */
package my.cybelix.contacts;

import android.widget.ImageView;
import android.widget.TextView;

final class ContactRowHolder {
	public ImageView typeIcon;
	public ImageView actionIcon;
	public ImageView statusIcon;
	public TextView nameView;
	public TextView numberView;
	public ImageView imIcon;
	public TextView presenceView;
}
