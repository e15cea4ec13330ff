/*
 * Listens for message-waiting notices for a SIP account through an app-internal broadcast while
 * attached. SipManager attaches it after a successful register and detaches it on unregister.
 * Between those calls, MwiReceiver passes each broadcast's body to onMessageWaiting.
 */
package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.jalvatra.sip.BaseMwiManager;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.util.Log;

public final class MwiManager extends BaseMwiManager
{
    private BroadcastReceiver mwiReceiver = new MwiReceiver(this);
    Context context;

    protected MwiManager(final Context context)
    {
        this.context = context;
    }

    @Override
    protected final void attach(final ISipManager config)
    {
        super.attach(config);
        final IntentFilter filter = new IntentFilter("my.cybelix.MWI");
        // On Android 13 and later a runtime receiver needs an export flag, and NOT_EXPORTED limits
        // it to the app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            context.registerReceiver(
                    mwiReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            context.registerReceiver(
                    mwiReceiver, filter);
        }
    }

    @Override
    protected final void detach()
    {
        super.detach();
        try
        {
            // A receiver that was never registered makes this call throw; that and any other
            // failure are only logged, after the base detach has already run.
            context.unregisterReceiver(mwiReceiver);
        }
        catch (Exception e)
        {
            Log.w("Unregistering MWI receiver failed");
        }
    }
}
