/*
 * Handles submission of the log input screen. If the reply address or the message is empty, it
 * shows an error toast and the screen stays. Otherwise it closes the activity, saves the sender
 * address and starts a new LogCollector to gather and send the logs.
 */
package my.cybelix.util;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import my.cybelix.R;

final class LogInputClickListener implements View.OnClickListener {
    final LogCollectorInputActivity activity;
    final EditText replyToField;
    final EditText messageField;

    LogInputClickListener(LogCollectorInputActivity activity, EditText emailField, EditText bodyField) {
        this.activity = activity;
        replyToField = emailField;
        messageField = bodyField;
    }

    @Override
    public final void onClick(View v) {
        String replyAddress = replyToField.getText().toString();
        String message = messageField.getText().toString();
        if (StringUtils.isEmpty(replyAddress) || StringUtils.isEmpty(message)) {
            Toast.makeText(activity, R.string.log_input_error_msg, Toast.LENGTH_LONG).show();
        } else {
            activity.finish();
            LogCollectorInputActivity.saveSender(replyAddress);
            // A fresh collector for each submission keeps its task and progress dialog apart from
            // earlier runs.
            LogCollector collector = new LogCollector();
            collector.start(replyAddress, message);
        }
    }
}
