/*
 * Receives the finish broadcast and finishes the registrar's activity, read at delivery time, so
 * it always follows the latest register call.
 */
package my.cybelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishRequestReceiver extends BroadcastReceiver {
	
	final FinishRequestRegistrar owner;

	FinishRequestReceiver(FinishRequestRegistrar owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// finish was requested, close the registered activity
		this.owner.activity.finish();
	}

}
