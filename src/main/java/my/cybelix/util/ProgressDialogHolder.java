/*
 * Supplies the collector's cancelable, indeterminate progress dialog to GlobalDialog through
 * createDialog, and dismisses it on request. The dialog is built on the first createDialog call
 * and the same instance is returned afterwards. Cancelling it goes through ProgressCancelListener
 * to LogCollector.cancel.
 */
package my.cybelix.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.jalvatra.util.Log;

import my.cybelix.R;

final class ProgressDialogHolder implements DialogFactory {
    private ProgressDialog progressDialog;
    final LogCollector owner;

    private ProgressDialogHolder(LogCollector logCollector) {
        owner = logCollector;
    }

    ProgressDialogHolder(LogCollector logCollector, byte unused) {
        this(logCollector);
    }

    @Override
    public final Dialog createDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(context.getString(R.string.log_progres_message));
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        }
        return progressDialog;
    }

    public final void dismiss() {
        // dismiss does nothing before createDialog has built a dialog.
        if (progressDialog != null) {
            try {
                // Exceptions from dismiss are logged and swallowed, so hideProgress cannot throw
                // out of onPostExecute.
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.w("Dismissing log progress dialog failed");
            }
        }
    }
}
