/*
 * Deletes the threads selected in the activity's list on a background thread while a progress
 * dialog is shown. onPreExecute opens the dialog and doInBackground deletes each selected thread.
 * onPostExecute or onCancelled then dismisses the dialog, re-enables the delete button and
 * refreshes both the list and the activity's threads.
 */
package my.cybelix.messages;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.jalvatra.messages.MessagesThread;

import my.cybelix.R;

final class DeleteThreadsTask extends AsyncTask {
    private Dialog progressDialog;
    final MsgThreadsActivity activity;

    DeleteThreadsTask(MsgThreadsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The selection is read on the background thread when the task runs, not when it was
        // started.
        MessagesThread[] threads = this.activity.threadsList.getSelectedThreads();
        for (MessagesThread thread : threads) {
            MsgThreadsActivity.deleteThread(thread);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object returned) {
        super.onPostExecute((Void) returned);

        // Skips the UI updates if the activity is already finishing; its dialog is still
        // dismissed while the activity's window exists.
        if (!this.activity.isFinishing()) {
            this.finishDeletion();
        } else if (!this.activity.isDestroyed()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it while the
        // deletion runs.
        this.progressDialog = ProgressDialog.show(
                this.activity,
                null,
                this.activity.getString(R.string.msg_please_wait), true, false
        );
        this.progressDialog.show();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();

        this.finishDeletion();
    }

    /**
     * Requires onPreExecute to have run, since it dismisses the dialog created there.
     */
    private void finishDeletion() {
        this.progressDialog.dismiss();
        this.activity.deleteButton.setEnabled(true);
        this.activity.threadsList.refresh();
        MsgThreadsActivity.refreshThreads(this.activity);
    }
}
