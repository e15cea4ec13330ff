package my.cybelix.messages.widget;

import android.widget.TextView;

/**
 * View holder object, which references views corresponding to the layout used by the
 * thread list, and used to render date section headings in the list.
 */
final class SectionViewHolder {
	/**
	 * Stored as the row's tag so that recycled section rows skip findViewById.
	 */
	public TextView label;
}
