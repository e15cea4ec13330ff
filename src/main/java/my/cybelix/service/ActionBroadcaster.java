package my.cybelix.service;

import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Log;

/**
 * Posted on the service handler: sends the service status (e.g. my.cybelix.SERVICE_INITED) as a
 * broadcast limited to this app's package.
 */
final class ActionBroadcaster implements Runnable {

    private final Context context;
    private final String action;

    ActionBroadcaster(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    @Override
    public final void run() {
        Log.d("SipService broadcasting " + this.action);
        final Intent intent = new Intent(this.action);
        intent.setPackage(this.context.getPackageName());
        this.context.sendBroadcast(intent);
    }
}
