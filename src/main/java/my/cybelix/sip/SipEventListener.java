/*
 * Reacts only to registration results. When the response code changes to 200, it replaces
 * SipManager's deferred-message initializer with a new one started on the current account. The
 * other SipListener callbacks do nothing.
 */
package my.cybelix.sip;

import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipListener;
import com.jalvatra.sip.SipStatus;
import com.jalvatra.util.Log;

import my.cybelix.messages.DefferedSmsInitializer;

final class SipEventListener implements SipListener {

	final SipManager manager;

	SipEventListener(SipManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onShutdown() {
	}

	@Override
	public final void onStatusChanged(SipStatus status) {
	}

	@Override
	public final void onRegistrationResult(int responseCode, int oldResponseCode) {

		// A repeated 200, such as a refresh after an earlier 200, leaves the running initializer
		// in place.
		if (responseCode == 200 && responseCode != oldResponseCode) {
			try {
				SipAccount sipHandle = manager.getAccount();
				synchronized (this) {
					if (manager.messageSender != null)
						manager.messageSender.destroy();
					manager.messageSender = new DefferedSmsInitializer();
					manager.messageSender.start(sipHandle);
				}
			} catch (Exception e) {
				Log.w("SipManager Error while retrieving deffered sms: " + e);
			}
		}
	}

	@Override
	public final void onStop() {
	}

	@Override
	public final void onStart() {
	}
}
