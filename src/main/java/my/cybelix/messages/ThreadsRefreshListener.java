/*
 * Reloads the activity's threads each time the contacts listener reports a change.
 */
package my.cybelix.messages;

import com.jalvatra.contacts.ContactsListener;

final class ThreadsRefreshListener implements ContactsListener {
    final MsgThreadsActivity activity;

    ThreadsRefreshListener(MsgThreadsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged() {
        MsgThreadsActivity.reloadThreads(this.activity);
    }
}
