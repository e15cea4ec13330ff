/*
 * Opens the thread at the clicked list position, mapping that position through the activity's
 * thread list.
 */
package my.cybelix.messages;

import android.view.View;
import android.widget.AdapterView;

import com.jalvatra.messages.MessagesThread;

final class ThreadClickListener implements AdapterView.OnItemClickListener {
    final MsgThreadsActivity activity;

    ThreadClickListener(MsgThreadsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The row id is not used; only the position selects the thread.
        MessagesThread thread = this.activity.threadsList.getThread(position);
        this.activity.openThread(thread);
    }
}
