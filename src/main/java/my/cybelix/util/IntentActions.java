/*
 * Recognises call and send intent actions and copies such an intent's action, data URI and, for
 * sends, its "sms_body" extra onto another intent so it can be dispatched again. Both checks
 * compare against fixed action lists by exact string equality, so a null or unknown action matches
 * neither.
 */
package my.cybelix.util;

import android.content.Intent;
import android.net.Uri;

import com.jalvatra.util.Log;

public final class IntentActions {
    public static final String[] CALL_ACTIONS = new String[] { "android.intent.action.CALL", "android.intent.action.CALL_PRIVILEGED", "android.intent.action.CALL_DIAL" };
    public static final String[] SEND_ACTIONS = new String[] { "android.intent.action.SENDTO", "android.intent.action.SEND" };

    public static boolean isCallAction(String action) {
        if (action != null) {
            String[] actions = CALL_ACTIONS;
            for (String filteredAction : actions) {
                if (filteredAction.equals(action)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSendAction(String action) {
        if (action != null) {
            String[] actions = SEND_ACTIONS;
            for (String filteredAction : actions) {
                if (filteredAction.equals(action)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Copies into dst only when src carries a data URI; without one, dst is left untouched even
     * for a recognised action, and any other action is ignored. Example: SENDTO with a URI and a
     * body copies action, URI and body, while SEND with no URI copies nothing.
     */
    public static void forwardIntent(Intent src, Intent dst) {
        String action = src.getAction();
        // resend call and send intents
        if (isCallAction(action)) {
            Uri data = src.getData();
            Log.d(String.format("Start intent Action: %s uri: %s", action, data != null ? data.toString() : null));
            if (data != null) {
                dst.setAction(action);
                dst.setData(data);
            }
        } else if (isSendAction(action)) {
            Uri data = src.getData();
            String message = src.getStringExtra("sms_body");
            // Only whether a body is present is logged, through %b, not the body text itself.
            Log.d(String.format("Start intent Action: %s uri: %s body: %b", action, data != null ? data.toString() : null, message != null));
            if (data != null) {
                dst.setAction(action);
                dst.setData(data);
                if (message != null) {
                    dst.putExtra("sms_body", message);
                }
            }
        }
    }
}
