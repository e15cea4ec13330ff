/*
 * Turns each call-state broadcast into a CallStateTask and queues it with the calls manager's
 * action poster, keyed by call id. When the task runs, the update reaches
 * SipCallsManager.onCallStateUpdate.
 */
package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CallStateReceiver extends BroadcastReceiver {
	final SipCallsManager manager;

	CallStateReceiver(SipCallsManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// An absent int extra reads as 0, and an absent status text reads as null.
		int callId = intent.getExtras().getInt("EXTRA_CALL_ID");
		int callstate = intent.getExtras().getInt("EXTRA_CALLSTATE");
		int status = intent.getExtras().getInt("EXTRA_STATUS");
		String statusText = intent.getExtras().getString("EXTRA_STATUS_INFO");
		manager.getCallActions().postAction(callId,
				new CallStateTask(this, callId, callstate, status, statusText));
	}
}
