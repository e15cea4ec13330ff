/*
 * Reply handling for the notification screen. Selecting a message opens it and closes the screen.
 * A reply is sent to the parsed address, and only if sending succeeds is the current notification
 * dismissed and the next one shown.
 */
package my.cybelix.messages;

import com.jalvatra.messages.TextMessage;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import my.cybelix.messages.widget.ReplyListener;

final class NotificationSendListener implements ReplyListener {
    final NotificationActivity activity;

    NotificationSendListener(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMessageSelected(TextMessage message) {
        this.activity.openMessages(message);
        this.activity.finish();
    }

    @Override
    public final void sendReply(String contactUri, String replyText) {
        try {
            Uri uri = Uri.parse(contactUri);
            new MessageSender(uri).sendText(replyText);

            NotificationActivity.dismissCurrent(this.activity);
            this.activity.showNext();
        } catch (Exception e) {
            Log.e("Message send error: " + e);
        }
        // The send progress is hidden whether or not sending succeeded.
        NotificationActivity.hideSendProgress(this.activity);
    }
}
