/*
 * Sends composed text through a MessageSender on a background thread, showing a progress dialog
 * unless silent. Failures are returned as the task result rather than thrown. onPostExecute then
 * reports them or clears the compose area, and finishes the activity for non-silent sends.
 */
package my.cybelix.messages;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import my.cybelix.R;

final class SendMessageTask extends AsyncTask {

    final MessagesActivity activity;
    final MessageSender sender;
    final String text;
    final boolean silent;
    /**
     * Set only in onPreExecute and only when not silent, so it stays null for silent tasks, which
     * never dismiss it.
     */
    ProgressDialog progressDialog = null;

    SendMessageTask(MessagesActivity activity, MessageSender sender, String text, boolean silent)
    {
        this.activity = activity;
        this.sender = sender;
        this.text = text;
        this.silent = silent;
    }

    private Exception sendMessage()
    {
        Exception ex = null;
        try
        {
            sender.sendText(text);
        }
        catch (Exception e)
        {
            ex = e;
        }
        return ex;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return sendMessage();
    }

    @Override
    protected final void onPostExecute(Object param)
    {
        Exception ex = (Exception) param;

        super.onPostExecute(ex);
        // Nothing is updated once the activity is finishing.
        if (!activity.isFinishing())
        {
            if (ex != null)
            {
                if (!silent)
                {
                    progressDialog.dismiss();
                    activity.finish();
                }
                activity.reportParseError(ex);
            }
            else
            {
                // The compose area is cleared only after a successful send.
                activity.clearCompose();
                if (!silent)
                {
                    progressDialog.dismiss();
                    activity.finish();
                }
            }
        }
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        if (!silent)
        {
            progressDialog = ProgressDialog.show(activity, activity.getText(R.string.msg_please_wait), activity
                            .getText(R.string.messages_sending));
        }
    }

}
