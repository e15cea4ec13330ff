/*
 * Handles a click in the delete dialog: with a thread given it deletes that thread, otherwise it
 * deletes the threads selected in the activity.
 */
package my.cybelix.messages;

import android.content.DialogInterface;

import com.jalvatra.messages.MessagesThread;
import com.jalvatra.util.Log;

final class ThreadDeleteListener implements DialogInterface.OnClickListener {
    final MsgThreadsActivity activity;
    final MessagesThread thread;

    ThreadDeleteListener(MsgThreadsActivity activity, MessagesThread thread) {
        this.activity = activity;
        this.thread = thread;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Log.v("MsgThreadsActivity deleting thread: " + this.thread);

        // A null thread marks the dialog as a bulk delete; the pressed button is not checked.
        if (this.thread != null) {
            MsgThreadsActivity.deleteThread(this.thread);
        } else {
            MsgThreadsActivity.deleteSelectedThreads(this.activity);
        }
    }
}
