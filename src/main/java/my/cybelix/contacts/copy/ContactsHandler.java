package my.cybelix.contacts.copy;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * Receives the loaded list on the handler's thread: message code 1, sent by CopyContactsLoadTask,
 * replaces the adapter's items, refreshes list and buttons, and swaps the loading message for the
 * list.
 */
final class ContactsHandler extends Handler {
    final CopyContactsActivity activity;

    ContactsHandler(CopyContactsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage(Message message) {
    	if (activity.isFinishing()) return;
    	
        switch(message.what) {
            case 1:
                final List list = (List)message.obj;
                activity.adapter.setItems(list);
                activity.adapter.notifyDataSetChanged();
                activity.updateVisibility(false);
                break;
        }
    }
}
