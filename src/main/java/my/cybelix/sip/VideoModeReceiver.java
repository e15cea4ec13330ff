/*
 * Applies each video-mode broadcast directly to the SipCall with that id in SipCallsManager,
 * logging the id and mode first. A broadcast for an id with no call is dropped, and a missing int
 * extra arrives as 0.
 */
package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Log;

final class VideoModeReceiver extends BroadcastReceiver {
	final SipCallsManager manager;

	VideoModeReceiver(SipCallsManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		int callId = intent.getExtras().getInt("EXTRA_CALL_ID");
		int videoMode = intent.getExtras().getInt("EXTRA_VIDEO_MODE");
		Log.i("SipCallsManager: VideoModeReceiver: call id=" + callId + " videoMode=" + videoMode);
		SipCall call = manager.findCallById(callId);
		if (call != null) {
			call.setVideoMode(videoMode);
		}
	}
}
