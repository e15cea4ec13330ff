/*
 * Turns the service's message broadcasts into app events. A received message is built into a
 * SipMessage and passed to the listeners of the app's SipMessagesManager. A send status is
 * recorded in the message store. Any exception is caught and only logged.
 */
package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.messages.MessageStore;
import com.jalvatra.sip.MessageNotifier;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import my.cybelix.VippieApplication;

public class SipMessagesManager$MessagesReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            final String action = intent.getAction();
            if ("my.cybelix.MESSAGE_RECEIVED".equals(action)) {
                final String from = intent.getStringExtra("EXTRA_MESSAGE_FROM");
                final String contentType = intent.getStringExtra("EXTRA_CONTENT_TYPE");
                final String content = intent.getStringExtra("EXTRA_MESSAGE_BODY");
                final String[] headers = intent.getStringArrayExtra("EXTRA_MESSAGE_HEADERS");
                final String id = intent.getStringExtra("EXTRA_MESSAGE_ID");
                Log.i("Message Received: form="+from+" content-type: "+contentType+" messageId="+id);
                // The manager is looked up through the app's SipManager, and the cast expects this
                // package's SipMessagesManager.
                final SipMessagesManager manager =
                        (SipMessagesManager)VippieApplication.getSipManager().getMessagesManager();
                // When Uri.parse returns null, the message is logged as unsupported and not
                // delivered.
                final Uri uri = Uri.parse(from);
                Log.v("From Uri: "+uri);
                if (uri != null) {
                    final SipMessage message = new SipMessage(
                        contentType, uri, id, headers, content, null);
                    MessageNotifier.notifyReceived(manager.getListeners(), message);
                }
                else {
                    Log.w("Unsupported uri: "+from);
                }
            }
            if("my.cybelix.MESSAGE_SEND_STATUS".equals(action)) {
                final String to = intent.getStringExtra("EXTRA_MESSAGE_TO");
                final String messageId = intent.getStringExtra("EXTRA_MESSAGE_CONFIRMATION_ID");
                // A missing status extra reads as -1.
                final int confirmation = intent.getIntExtra("EXTRA_STATUS", -1);
                final MessageStore messageStore =
                        VippieApplication.getMessagesManager();
                Log.i(String.format("SipMessagesManager received message confirmation id:%s status:%d", messageId, confirmation));
                // Only status 202 marks the message as sent; every other value, including -1, is
                // passed as false.
                messageStore.confirmSent(messageId, confirmation == 202);
            }
        }
        catch (Exception e)
        {
            Log.e("SipMessagesManager error while handling received message: " + e);
        }
    }
}
