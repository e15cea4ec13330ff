/*
 * Sends and receives SIP text messages for the app. Outgoing messages go to the service first and
 * reach the base class only when the service reports them sent. Incoming ones arrive while
 * attached, as broadcasts handled by SipMessagesManager$MessagesReceiver. onMessageReceived stores
 * the message, adds a call-log record and shows a notification before the base handling.
 * onMessageSent adds a call-log record for each sent message.
 */
package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.jalvatra.messages.TextMessage;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.sip.BaseMessagesManager;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.util.Date;

import my.cybelix.ActivityLifecycleTracker;
import my.cybelix.VippieApplication;
import my.cybelix.messages.NewMessage;
import my.cybelix.messages.NotificationActivity;
import my.cybelix.util.NotificationHelper;

public final class SipMessagesManager extends BaseMessagesManager
{
    private final BroadcastReceiver messagesReceiver = new SipMessagesManager$MessagesReceiver();

    protected SipMessagesManager()
    {
    }

    @Override
    public final boolean sendMessage(SipMessage message, String confirmationId)
    {
        // The result is true only if the service reports the message sent and the base sendMessage
        // also succeeds. Any exception, such as one from an unset service, yields false.
        boolean result = false;
        try
        {
            Uri uri = message.getUri();
            boolean sent = SipManager.getService().sendMessage(
                    message.getBody(), uri, message.getContentType(), TextUtils.join("\r\n", message.getHeaders()), confirmationId);
            Log.d("SipMessagesManager message sent: " + sent);
            if (sent)
            {
                if (super.sendMessage(message, confirmationId))
                {
                    result = true;
                }
            }
        }
        catch (Exception e)
        {
            Log.e(e);
        }
        return result;
    }

    @Override
    protected final void onMessageReceived(final SipMessage message)
    {
        final MessageStore messagesManager = VippieApplication.getMessagesManager();
        boolean showNotificationDialog = false;
        // The message is stored, with false as the second argument, before any notification, so
        // the dialog below can be opened with the stored copy.
        final TextMessage storedMessage =
                messagesManager.storeMessage(
                    NewMessage.createMessage(message.getUri(), message.getBody(), new Date()), false);
        // Received messages are logged with record type 65536 and the current time.
        VippieApplication.getCallsLog().addRecord(
                message.getUri(), 65536, 0, new Date());
        // notification
        NotificationHelper.showMessageNotification(
                VippieApplication.getAppContext(),
                message.getUri().getDisplayAddress(),
                message.getBody());

        // The dialog opens only when no activity is in the foreground, while the notification
        // above is shown either way.
        if (!ActivityLifecycleTracker.isInForeground())
        {
            showNotificationDialog = true;
        }
        Log.d("SipMessagesManager message notification dialog allowed: " + showNotificationDialog);
        if (showNotificationDialog)
        {
            // show notify
            final Intent notifyIntent = new Intent(
                    VippieApplication.getAppContext(), NotificationActivity.class);
            NotificationActivity.start(notifyIntent, storedMessage);
            // NEW_TASK is required because the application context, not an activity, starts the
            // activity.
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VippieApplication.getAppContext().startActivity(notifyIntent);

        }
        // The base handling runs last, after storage and notification.
        super.onMessageReceived(message);
    }

    @Override
    protected final void onMessageSent(SipMessage message, String confirmationId)
    {
        // Sent messages are logged with type 65537 and the message's own date rather than the
        // current time.
        VippieApplication.getCallsLog().addRecord(
                message.getUri(), 65537, 0, message.getDate());
        super.onMessageSent(message, confirmationId);
    }

    /**
     * Received messages and send statuses arrive while attached. Android 13 and later require the
     * export flag on runtime receivers; NOT_EXPORTED keeps the actions internal to the app.
     */
    @Override
    protected final void attach(ISipManager config)
    {
        super.attach(config);
        final IntentFilter filter = new IntentFilter("my.cybelix.MESSAGE_RECEIVED");
        filter.addAction("my.cybelix.MESSAGE_SEND_STATUS");
        final Context context = VippieApplication.getAppContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            context.registerReceiver(messagesReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            context.registerReceiver(messagesReceiver, filter);
        }
    }

    @Override
    protected final void detach()
    {
        super.detach();
        // Detaching without an earlier attach is only logged.
        try
        {
            VippieApplication.getAppContext().unregisterReceiver(messagesReceiver);
        }
        catch (Exception e)
        {
            Log.w("Unregistering messages receiver failed");
        }
    }

}
