/*
 * Forwards the body text of each message-waiting broadcast to the owning MwiManager, and a missing
 * extra is passed on as null.
 */
package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MwiReceiver extends BroadcastReceiver
{
    final MwiManager manager;

    MwiReceiver(final MwiManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        final String mwiInfo = intent.getStringExtra("EXTRA_MESSAGE_BODY");
        manager.onMessageWaiting(mwiInfo);
    }
}
