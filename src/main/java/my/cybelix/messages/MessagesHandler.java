/*
 * Applies results posted to the threads activity. What 0 carries one type's threads from
 * ThreadBindingLoader, with the type in arg1. What 1 carries a SparseArray of threads per type
 * from ThreadEntriesLoader, what 2 only refreshes the list, and what 3 opens a pending SMS compose
 * screen. After a load the empty-list message is shown or hidden according to the total thread
 * count.
 */
package my.cybelix.messages;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.jalvatra.util.Log;

import java.util.Vector;

final class MessagesHandler extends Handler {
    final MsgThreadsActivity activity;

    MessagesHandler(MsgThreadsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        SparseArray typed;

        switch (message.what) {
            case 0:
                int type = message.arg1;
                Vector threads = (Vector) message.obj;

                // Clearing the sections first lets addThreads index the dates of all groups
                // again; the groups of other types stay.
                this.activity.threadsList.clearSections();
                this.activity.threadsList.addThreads(type, threads);
                if (this.activity.threadsList.getThreadCount() == 0) {
                    this.activity.showEmptyMessage();
                } else {
                    this.activity.hideEmptyMessage();
                }
                return;
            case 1:
                typed = (SparseArray) message.obj;

                this.activity.threadsList.clearSections();
                // Each key is the type position under which its vector is added.
                for (int i = 0; i < typed.size(); i++) {
                    int key = typed.keyAt(i);
                    this.activity.threadsList.addThreads(
                            key,
                            (Vector) typed.get(key)
                    );
                }
                if (this.activity.threadsList.getThreadCount() == 0) {
                    this.activity.showEmptyMessage();
                } else {
                    this.activity.hideEmptyMessage();
                }
                return;
            case 2:
                this.activity.threadsList.refresh();
                return;
            case 3:
                // The pending pair is cleared before it is used, so a repeated message 3 opens the
                // composer at most once; open[0] and open[1] go to openSmsCompose.
                String[] open = this.activity.pendingSms;
                MsgThreadsActivity.clearPendingSms(this.activity);
                if (open == null) {
                    return;
                }

                try {
                    this.activity.openSmsCompose(open[0], open[1]);
                } catch (Exception e) {
                    // A failure to open the composer is logged, not rethrown.
                    Log.w("Error while sending message: " + e);
                }
            default:
                return;
        }
    }
}
