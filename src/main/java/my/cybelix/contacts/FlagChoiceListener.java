/*
 * Copies each checkbox toggle of a multi-choice dialog into the given flags array at the item's
 * position. The array needs one entry for every dialog item.
 */
package my.cybelix.contacts;

import android.content.DialogInterface;

final class FlagChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final ContactsActivity activity;
	final boolean[] flags;

	FlagChoiceListener(ContactsActivity activity, boolean[] flags) {
		this.activity = activity;
		this.flags = flags;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
		flags[whichButton] = isChecked;
	}
}
