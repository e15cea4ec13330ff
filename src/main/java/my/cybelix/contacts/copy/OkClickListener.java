package my.cybelix.contacts.copy;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the Contact of every checked item in list order and starts a CopyContactsTask with it,
 * the activity serving as both owner and context. updateButtons keeps OK disabled while nothing is
 * checked, so the list is normally non-empty.
 */
final class OkClickListener implements View.OnClickListener {
    final CopyContactsActivity activity;
    
    OkClickListener(CopyContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final List selected = new ArrayList();
        final ContactsAdapter adapter = activity.adapter;
        for (int i=0; i<adapter.getCount(); i++) {
        	final SelectableContactItem item = (SelectableContactItem) adapter.getItem(i);
        	if (item.checked) {
        		selected.add(item.getContact());
        	}
        }
        final CopyContactsTask task = new CopyContactsTask(activity, activity);
        task.execute(selected);
    }
    
	
}
