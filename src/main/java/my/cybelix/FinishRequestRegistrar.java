/*
 * Registers one shared receiver on an activity so that a finish broadcast closes it; the receiver
 * reads the activity back from this object.
 */
package my.cybelix;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.jalvatra.util.Log;

/**
 * Ties one activity to the "my.cybelix.FINISH" broadcast. Use one instance per activity and call
 * register and unregister in pairs.
 */
public final class FinishRequestRegistrar {
	
	private final FinishRequestReceiver receiver = new FinishRequestReceiver(this); 
	Activity activity;
	
	public final void register(Activity activity) {
		// Stored before registering so the receiver can finish it and unregister can find it, even
		// if registration then fails.
		this.activity = activity;
		try {
			IntentFilter finishFilter = new IntentFilter("my.cybelix.FINISH");
			// On API 33 and up the not-exported flag limits delivery to broadcasts sent by this
			// app; older versions lack that overload.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				this.activity.registerReceiver(receiver, finishFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				this.activity.registerReceiver(receiver, finishFilter);
			}
		} catch(Exception e) {
			Log.w("Error registering finish request receiver");
		}
	}
	
	public final void unregister() {
		// Without a prior register, activity is null; that exception, like a repeated unregister,
		// is caught and only logged.
		try {
			this.activity.unregisterReceiver(receiver);
		} catch (Exception e) {
			Log.w("Error unregistering finish request receiver");
		}
	}
}
