/*
 * Holds a section row's label so a reused view skips findViewById.
 */
package my.cybelix.contacts;

import android.widget.TextView;

final class SectionViewHolder {

	public TextView label;

}
