/*
 * Applies each media-state broadcast directly to the SipCall with that id in SipCallsManager,
 * without the queued path that call-state updates use. An id with no matching call is ignored.
 */
package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaStateReceiver extends BroadcastReceiver {
	final SipCallsManager manager;

	MediaStateReceiver(SipCallsManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		int callId = intent.getExtras().getInt("EXTRA_CALL_ID");
		int mediaState = intent.getExtras().getInt("EXTRA_MEDIA_STATE");
		SipCall call = manager.findCallById(callId);
		if (call != null) {
			call.setMediaState(mediaState);
		}
	}
}
