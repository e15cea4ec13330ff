/*
 * Sends one answer to a presence subscription request through the SIP service, wrapping the URI in
 * angle brackets, and logs the returned status; any exception is logged rather than thrown out of
 * the executor task.
 */
package my.cybelix.sip;

import com.jalvatra.util.Log;

final class PresenceResponseTask implements Runnable {
	private String uri;
	private boolean allow;

	public PresenceResponseTask(String uri, boolean allow) {
		this.uri = uri;
		this.allow = allow;
	}

	@Override
	public final void run() {
		try {
			Log.v(String.format("SipPresenceManager sending presence subscription response: %s allow: %b", this.uri, Boolean.valueOf(this.allow)));
			String uri = String.format("<%s>", new Object[] {
				this.uri
			});
			Log.v(String.format("SipPresenceManager response send status: %d", new Object[] {
				Integer.valueOf(SipManager.getService().answerPresenceSubscription(uri, this.allow))
			}));
		}
		catch(Exception e) {
			Log.e(e);
		}
	}
}
