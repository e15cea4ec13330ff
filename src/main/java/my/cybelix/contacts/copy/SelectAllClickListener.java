package my.cybelix.contacts.copy;

import android.view.View;

/**
 * Applies the select-all checkbox's new state, read after the click has toggled it, to every item,
 * then redraws the list and reruns updateButtons through the adapter's refresh.
 */
final class SelectAllClickListener implements View.OnClickListener {
    final CopyContactsActivity activity;
    
    SelectAllClickListener(CopyContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
    	final boolean select = activity.selectAll.isChecked();
    	final ContactsAdapter adapter = activity.adapter;
        for (int i=0; i<adapter.getCount(); i++) {
        	((SelectableContactItem)adapter.getItem(i)).checked = select;
        }
        adapter.notifyDataSetChanged();
    }
}
