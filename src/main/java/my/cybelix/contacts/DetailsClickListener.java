/*
 * Opens a contact's details: a click on the row's details icon hands the owning item's contact to
 * its callbacks' onContactClicked.
 */
package my.cybelix.contacts;

import android.view.View;

final class DetailsClickListener implements View.OnClickListener {
	final ContactsListAdapter owner;

	DetailsClickListener(final ContactsListAdapter item) {
		super();
		this.owner = item;
	}

	@Override
	public final void onClick(final View v) {
		this.owner.listener.onContactClicked(this.owner.contact);
	}
}
