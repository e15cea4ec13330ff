package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the service's INCOMING_CALL broadcast; the call is set up on the worker of its call id, so
 * its state updates queue behind it.
 */
final class IncomingCallReceiver extends BroadcastReceiver {
	final SipCallsManager manager;

	IncomingCallReceiver(SipCallsManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final int callId = intent.getIntExtra("EXTRA_CALL_ID", -1);
		final String uri = intent.getStringExtra("EXTRA_URI");
		final int videoMode = intent.getIntExtra("EXTRA_VIDEO_MODE", 0);
		manager.getCallActions().postAction(callId, new Runnable() {
			@Override
			public void run() {
				manager.addIncomingCall(callId, uri, videoMode);
			}
		});
	}
}
