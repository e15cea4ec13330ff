/*
 * Links the Android service binding to SipManager. On connect, it stores the binder as
 * SipManager's static service interface and then calls onServiceInitialized and
 * onServiceAvailable, in that order. On disconnect, it hands off to SipManager.handleServiceLost.
 */
package my.cybelix.sip;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalvatra.util.Log;

import my.cybelix.service.SipServiceStub;

final class SipServiceConnection implements ServiceConnection {
	final SipManager manager;

	SipServiceConnection(SipManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		Log.w("ISipService: Disconnected");
		SipManager.handleServiceLost(manager);
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		Log.i("ISipService: Connected");
		SipManager.service = SipServiceStub.asInterface(service);
		manager.onServiceInitialized();
		manager.onServiceAvailable();
	}
}
