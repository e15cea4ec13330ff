/*
 * Keeps at most one deferred SMS check thread, started with a media address built from the local
 * IP, port 6201 and a fixed id, and interrupted by destroy; every method locks this object.
 */
package my.cybelix.messages;

import com.jalvatra.sip.SipAccount;
import com.jalvatra.util.Log;

import my.cybelix.VippieApplication$ConnectionReceiver;

public final class DefferedSmsInitializer {

	private Thread thread;

	public final synchronized void destroy() {
		Log.d("DefferedSmsInitializer destroying");

		if (this.thread != null) {
			this.thread.interrupt();
			this.thread = null;

			Log.d("DefferedSmsInitializer thread interrupted");
		}
	}

	final synchronized void onThreadFinished() {
		// Only the held thread clears it, so an old thread ending after a restart leaves the new
		// one running.
		if (Thread.currentThread() == this.thread) {
			Log.d("DefferedSmsInitializer handle thread finished");
			destroy();
		}
	}

	public final synchronized void start(SipAccount account) {
		if (this.thread == null) {
			String localIp = VippieApplication$ConnectionReceiver.getLocalIpAddress();
			String tmpAccountId = "541s";
			String mediaAddress = String.format("%s:6201/%s", localIp,
					tmpAccountId);

			Log.d("Deffered sms msrp media: " + mediaAddress);
			this.thread = new DefferedSmsCheckThread(this, mediaAddress, account);
			this.thread.start();
		}
	}
}
