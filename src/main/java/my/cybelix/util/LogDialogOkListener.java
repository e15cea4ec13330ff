/*
 * Handles OK on the collect-logs confirmation by starting LogCollectorInputActivity from the
 * stored context, whatever button index is reported.
 */
package my.cybelix.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class LogDialogOkListener implements DialogInterface.OnClickListener {
    final Context context;

    LogDialogOkListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(context, LogCollectorInputActivity.class);
        context.startActivity(intent);
    }
}
