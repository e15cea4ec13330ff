/*
 * Collects logs and mails them for a LogCollector without blocking the UI thread. onPreExecute
 * shows the owner's progress dialog. doInBackground reads logcat output and the app log stream and
 * hands both to LogCollector.sendLog. onPostExecute then hides the dialog and shows a success or
 * error toast. The reply address and message given to the constructor pass unchanged into the
 * mail.
 */
package my.cybelix.util;

import android.os.AsyncTask;
import android.widget.Toast;

import com.jalvatra.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import my.cybelix.R;
import my.cybelix.VippieApplication;

final class CollectLogTask extends AsyncTask {

    /**
     * Collector that owns the progress dialog and supplies the app log stream and the file writing
     * used by sendLog.
     */
    final LogCollector owner;
    private String replyTo;
    private String message;

    @Override
    protected final Object doInBackground(Object[] params) {
        return collectAndSend((ArrayList[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The unboxing cannot meet null, because collectAndSend returns a Boolean on every path.
        Boolean booleanResult = (Boolean) result;

        owner.hideProgress();
        
        if (booleanResult) {
            Toast.makeText(VippieApplication.getAppContext(), R.string.log_sent_message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(VippieApplication.getAppContext(), R.string.log_error_message, Toast.LENGTH_LONG).show();
        }
    }

    public CollectLogTask(LogCollector logCollector, String replyAddress, String body) {
        owner = logCollector;
        replyTo = replyAddress;
        message = body;
    }

    @Override
    protected final void onPreExecute() {
        VippieApplication.getAppContext();
        owner.showProgress();
    }

    /**
     * readLogcat uses only the first list in args, as extra logcat arguments. Any exception from
     * the stream request or sending is logged and becomes FALSE, so onPostExecute shows the error
     * toast.
     */
    private Boolean collectAndSend(ArrayList... args) {
        Boolean result;
        try {
            Log.v("LogCollector Started log collecting...");
            Log.v("LogCollector Started system log collecting");
            StringBuilder logBuilder = LogCollector.readLogcat(args);
            Log.v("LogCollector Started app log collecting");
            InputStream stream = owner.requestLogStream();
            Log.v("LogCollector log collected");
            result = Boolean.valueOf(LogCollector.sendLog(owner, logBuilder, stream, replyTo, message));
        } catch (Exception ex) {
            Log.w(ex);
            result = Boolean.FALSE;
        }
        return result;
    }
}
