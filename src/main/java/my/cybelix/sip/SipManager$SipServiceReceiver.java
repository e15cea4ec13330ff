/*
 * Relays the service's broadcasts to the Handler that SipManager.open stores in the static field,
 * as message code 0 with the action string as its object. With no handler set, the broadcast is
 * logged and dropped.
 */
package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalvatra.util.Log;

public class SipManager$SipServiceReceiver
    extends BroadcastReceiver
{
    public static Handler handler;

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        Log.d("SipManager service broadcast received: " + intent);
        if (handler != null)
        {
            final Message message = handler.obtainMessage(0, intent.getAction());
            handler.sendMessage(message);
        }
        else
        {
            Log.w("SipManager: no bind handler set");
        }
    }
}
