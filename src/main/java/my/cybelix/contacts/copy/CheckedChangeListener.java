/*
 * One listener per list row: getView points item at whichever contact the recycled row shows, and
 * each checkbox toggle writes into that item and refreshes the activity's buttons.
 */
package my.cybelix.contacts.copy;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private ContactsAdapter adapter;

    public SelectableContactItem item;

    public CheckedChangeListener(ContactsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	if (item != null) {
            item.checked = isChecked;
            adapter.dispatchRefresh();
    	}
    }
}
