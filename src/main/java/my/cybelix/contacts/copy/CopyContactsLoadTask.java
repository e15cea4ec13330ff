package my.cybelix.contacts.copy;

import android.os.Message;

import com.jalvatra.util.Log;

import java.util.List;

import my.cybelix.contacts.BaseContactsLoadTask;
import my.cybelix.contacts.ContactsLoader;

/**
 * Load task for the copy screen that forwards the finished contact list to the activity's handler
 * as message code 1, the code ContactsHandler matches, so the adapter is updated on the handler's
 * thread.
 */
final class CopyContactsLoadTask extends BaseContactsLoadTask {
    final CopyContactsActivity activity;
    
    CopyContactsLoadTask(CopyContactsActivity activity, ContactsLoader[] loaders) {
        super(loaders, 0);
        this.activity = activity;
    }

    @Override
    protected final void onContactsLoaded(List contacts) {
        Log.v("CopyContactsActivity contacts loaded");
        Message msg = activity.handler.obtainMessage(1);
        msg.obj = contacts;
        activity.handler.sendMessage(msg);
    }
}
