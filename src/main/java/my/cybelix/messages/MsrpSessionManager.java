/*
 * Keeps at most one MSRP session thread; start does nothing while one exists, and stop closes its
 * connection and forgets it.
 */
package my.cybelix.messages;

public final class MsrpSessionManager {

	private MsrpSessionThread thread;
	
	public final synchronized void start(String targetUrl, String localUrl) {
		if (thread == null) {
			thread = new MsrpSessionThread(this, targetUrl, localUrl);
			thread.start();	
		}
	}
	
	public final synchronized void stop() {
		if (thread != null) {
			thread.cleanAndStop();
			thread = null;
		}
	}
}
