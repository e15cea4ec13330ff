/*
 * Handler bound to the main looper, so init, deinit and stopSelf run on the main thread whichever
 * thread posted the message.
 */
package my.cybelix.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvatra.util.Log;

/**
 * Runs the SipService requests on the main thread: 1 - INIT, 2 - DEINIT (arg1 1 asks for FINISH
 * afterwards), 3 - FINISH (stops the service).
 */
final class ServiceHandler extends Handler {

    private final SipService service;

    ServiceHandler(SipService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                SipService.init(this.service);
                break;
            case 2:
                this.service.deinit();
                // The finish request is made only after deinit has returned, so any teardown in
                // deinit is complete before it.
                if (msg.arg1 == 1) {
                    this.service.scheduleFinish();
                }
                break;
            case 3:
                Log.d("SipService finishing");
                this.service.stopSelf();
                break;
            // Unknown codes fall through to Handler's default, which does nothing.
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
