package my.cybelix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Log;

/**
 * Receives the broadcast built by SipService.createDeinitIntent and schedules the DEINIT with its
 * "delay" and "finish" extras.
 */
final class DeinitReceiver extends BroadcastReceiver {

    private final SipService service;

    DeinitReceiver(SipService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final int delay = intent.getIntExtra("delay", 0);
        final boolean finish = intent.getBooleanExtra("finish", false);
        Log.d("SipService deinit requested - delay: " + delay + " finish: " + finish);
        this.service.scheduleDeinit(delay, finish);
    }
}
