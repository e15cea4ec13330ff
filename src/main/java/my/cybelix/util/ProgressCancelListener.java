/*
 * When the log progress dialog is cancelled, tells the collector behind the dialog holder to
 * cancel its running collection task.
 */
package my.cybelix.util;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final ProgressDialogHolder owner;

    ProgressCancelListener(ProgressDialogHolder progressDialogHolder) {
        owner = progressDialogHolder;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.owner.cancel();
    }
}
