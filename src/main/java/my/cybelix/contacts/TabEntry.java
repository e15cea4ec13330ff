/*
 * Pairs a contacts list with the tab view that selects it.
 */
package my.cybelix.contacts;

import android.view.View;

public final class TabEntry {
	ContactsList list;
	View tabView;

	public TabEntry(ContactsList list,
			View tabView) {
		this.list = list;
		this.tabView = tabView;
	}
}
