/*
 * Builds the app's status bar notifications: an ongoing foreground notification for a service
 * instance, one notification per message, and a shared status line driven by static counters.
 * updateNotification composes the title and text from SIP registration state, missed calls and new
 * messages. postNotification then hands them, with a NotificationBarState extra, to
 * SipService.showNotification. Message and missed-call events raise the counters and refresh the
 * status line. The reset methods only zero the counters and do not repost. notificationState is
 * static and is rewritten by each update or call notification before posting.
 */
package my.cybelix.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.app.NotificationManager;
import android.content.Context;

import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import my.cybelix.LoginActivity;
import my.cybelix.Main;
import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.messages.MessagesActivity;
import my.cybelix.service.SipService;

public class NotificationHelper {
	/**
	 * Taken from the hash of the class name, so every instance uses the same id; startForeground
	 * replaces the notification under it.
	 */
	private static final int NOTIFICATION_ID = NotificationHelper.class.getName().hashCode();
	private Service service;
	public NotificationHelper(Service service) {
		this.service = service;
	}
	/**
	 * Builds an intent for cls with the given flags and extras and wraps it with
	 * FLAG_UPDATE_CURRENT and request code 0. Calls for the same class therefore share one
	 * PendingIntent whose extras are replaced. It then makes the service foreground with an
	 * ongoing notification.
	 */
	public final void showNotification(int icon, String title, String description, String ticker, Class cls, int flags, Bundle exData) {
		Service service = this.service;
		int id = NOTIFICATION_ID;
		Intent intent = new Intent(this.service, cls);
		intent.addFlags(flags);
		if (exData != null) {
			intent.putExtras(exData);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(this.service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(icon, ticker, 0L);
		if (contentIntent != null) {
			notification.setLatestEventInfo(this.service, title, description, contentIntent);
		}
		// Ongoing notifications cannot be cleared by the user while the service runs.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		service.startForeground(id, notification);
	}
	public final void hideNotification() {
		// Passing true also removes the notification, not only the foreground state.
		this.service.stopForeground(true);
	}


    /**
     * Shared mutable formatting state; only formatDuration touches it, under the class lock.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat shortTimeFormat = new SimpleDateFormat("mm:ss");
    private static Date now = new Date();

    static {
        // durations are formatted as a time since the epoch, so no time zone offset may apply
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        shortTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Sent as the NotificationBarState extra. It is 0 for the plain status line, 3 for new
     * messages only, 4 when there are missed calls, 1 for an incoming call and 2 during a call.
     */
    private static int notificationState = 0;

    /**
     * Counts since the last reset, raised by showMessageNotification and onMissedCall and never
     * decremented.
     */
    private static int newMessageCount = 0;
    private static int missedCallCount = 0;

    /**
     * Example: registered, with 2 missed calls and 1 new message, gives the title "<app name>
     * (<registered text>)". The text is the missed-call plural, then ", ", then the message
     * plural, and the state is 4.
     */
    public static void updateNotification(Context context) {
        boolean registered, registering;
        SipUri uri;
        CharSequence accountNotification;

        ISipManager sipManager;
        SipAccount account;

        sipManager = VippieApplication.getSipManager();
        sipManager.refreshState();

        registered = sipManager.isRegistered();
        registering = sipManager.isRegistering();
        account = sipManager.getAccount();

        accountNotification = context.getText(R.string.app_name);
        String title;

        // Registered takes precedence over registering; when neither holds, the not-registered
        // text is used.
        String newState = registered ? context.getText(R.string.account_registered).toString() : (registering ? context.getText(R.string.account_trying_register).toString() : context.getText(R.string.account_not_registered).toString());
        title = String.format("%s (%s)", accountNotification, newState);
        String text = null;

        // Reset here so the counters alone decide the state; it stays 0 when both counters are 0.
        notificationState = 0;
        if (newMessageCount > 0 || missedCallCount > 0) {
            StringBuffer txt = new StringBuffer(40);
            if (missedCallCount > 0) {
                txt.append(context.getResources().getQuantityString(
                        R.plurals.missed_calls, missedCallCount, missedCallCount));
                notificationState = 4;
            }
            if (newMessageCount > 0) {
                if (missedCallCount > 0) {
                    txt.append(", ");
                }
                txt.append(context.getResources().getQuantityString(
                        R.plurals.new_messages, newMessageCount, newMessageCount));
                // Missed calls keep the state at 4 even when messages are present too.
                notificationState = (missedCallCount > 0) ? 4 : 3;
            }
            text = txt.toString();
        } else {
            // With no counters set, the text is the account's SIP address while registered or
            // registering. It is empty when neither holds.
            if (account != null) {
                int port = account.port;
                String host = account.proxy;
                // The standard SIP port 5060 is left out of the host; any other port, e.g. 5080,
                // gives "host:5080".
                if (port != 5060) {
                    host += ":" + port;
                }

                uri = SipUri.create(account.user, host, account.displayName, "");

                Log.d(String.format("NotificationHelper - uri: %s registered: %b registering: %b", uri, registered, registering));

                if (uri != null) {
                    if (registered || registering) {
                        text = uri.getDisplayAddress();
                    } else {
                        text = "";
                    }
                }
            }
        }

        // Null here when there is no account or no uri, so the notification always gets a string.
        if (text == null) {
            text = "";
        }

        // open the main screen when logged in, the login screen otherwise
        Class instance;
        if (VippieApplication.getSettings().isRegistered()) {
            instance = Main.class;
        } else {
            instance = LoginActivity.class;
        }

        // Only the registered flag chooses the icon; registering still gets the inactive icon.
        postNotification(context, instance, registered ? R.drawable.notification_icon : R.drawable.notification_icon_inactive, null, title, text);
    }


    /**
     * Only zeroes the counter; the posted status text changes on the next update.
     */
    public static void resetNewMessageCount() {
        newMessageCount = 0;
    }

    public static void resetMissedCallCount() {
        missedCallCount = 0;
    }

    public static void refreshNotification(Context context) {
        updateNotification(context);
    }

    /**
     * Cancels notification ids 10 and 20; 20 is the id showMessageNotification posts under.
     */
    public static void clearNotifications(Context context) {
        cancelNotification(context, 10);
        cancelNotification(context, 20);
    }

    /**
     * A non-negative callStartTime means a call is in progress, and the value is shown through
     * formatDuration. A negative value means an incoming call, shown with a ticker and the
     * caller's display address if there is one.
     */
    public static void showCallNotification(Context context, long callStartTime, Uri callerUri) {
        Class instance;
        String ticker = null, title, text;

        if (callStartTime >= 0) { // In call
            title = context.getText(R.string.app_name).toString();
            text = String.format("%s (%s)", context.getText(R.string.calling_notification_title),
                    formatDuration(callStartTime));
            notificationState = 2;
        } else {
            ticker = context.getText(R.string.calling_notification_ticker).toString();
            title = context.getText(R.string.app_name).toString();

            String displayName = "";
            if (callerUri != null) {
                displayName = callerUri.getDisplayAddress();
            }

            // A null or empty display address gives the bare incoming-call text.
            if (StringUtils.isEmpty(displayName)) {
                text = context.getString(R.string.calling_notification_incoming_call);
            } else {
                text = String.format("%s: %s", context.getString(R.string.calling_notification_incoming_call), displayName);
            }
            notificationState = 1;
        }


        // Both cases open the main screen, whatever the login state.
        instance = Main.class;

        postNotification(context, instance, R.drawable.notification_icon, ticker, title, text);
    }

    /**
     * Synchronized because the shared Date and formats are not safe for concurrent use. Under one
     * hour gives mm:ss, e.g. 125000 gives "02:05"; otherwise HH:mm:ss.
     */
    private static synchronized String formatDuration(long time) {
        now.setTime(time);
        if (time < 3600000) {
            return shortTimeFormat.format(now);
        } else {
            return timeFormat.format(now);
        }
    }

    /**
     * Posts a separate notification under id 20 that opens the conversation for the address. It
     * then counts the message and refreshes the status line.
     */
    public static void showMessageNotification(Context context, String address, String message) {
        Log.d("NotificationHelper: showMessageNotification");

        NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, MessagesActivity.class);
        intent.putExtra("EXTRA_ADDRESS", address);
        // Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent for MessagesActivity, so
        // the newest address replaces the extra of an earlier notification.
        PendingIntent launchIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        CharSequence title = context.getText(R.string.message_notification_title) + ": " + address;
        // Messages over 32 characters are cut to 29 plus "...", so a 40-character message becomes
        // 32; a null message stays null.
        CharSequence text = message != null && message.length() > 32 ? message.substring(0, 29) + "..." : message;

        Notification notification = new Notification(
                R.drawable.ic_stat_chat,
                context.getText(R.string.message_notification_ticked),
                System.currentTimeMillis());
        notification.setLatestEventInfo(context, title, text, launchIntent);

        try {
            // A failure to post is logged, and the counter is still raised below.
            m.notify(20, notification);
        } catch (Throwable e) {
            Log.w(e);
        }
        newMessageCount++;
        updateNotification(context);
    }

    public static void onMissedCall(Context context) {
        missedCallCount++;
        updateNotification(context);
    }

    /**
     * Cancels only the message notification; newMessageCount is left as it is.
     */
    public static void clearMessageNotification(Context context) {
        Log.d("MessagesActivity: clearMessageNotification");
        cancelNotification(context, 20);
    }

    /**
     * Passes the target activity by name together with notificationState as it stands, so callers
     * must set the state before calling.
     */
    private static void postNotification(Context context, Class instance, int icon, String ticker, String title, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("NotificationBarState", notificationState);

        SipService.showNotification(context, icon, title, message, ticker, instance.getName(), bundle);
    }


    /**
     * Failures are logged and swallowed, including the exception from a null manager.
     */
    private static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            manager.cancel(id);
        } catch (Throwable e) {
            Log.w(e);
        }
    }
}
