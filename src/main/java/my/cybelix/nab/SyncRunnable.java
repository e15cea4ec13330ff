/*
 * Runs one request on the handler's looper by sending it through the session's connector and
 * passing the reply to the session. A send failure, or any exception while handling the reply,
 * ends the session and reports an error code, GENERAL_ERROR for handling failures.
 */
package my.cybelix.nab;

import com.jalvatra.util.Log;

import my.cybelix.nab.sync.SyncRequest;
import my.cybelix.nab.sync.SyncResponse;

final class SyncRunnable implements Runnable {
	final NabSyncSession session;
	final SyncRequest request;

	
	SyncRunnable(NabSyncSession session, SyncRequest request) {
		this.session = session;
		this.request = request;
	}
	
	
	@Override
	public final void run() {
		SyncResponse response;
		
		try {
			response = session.connector.execute(request);
		}
		
		catch (NabConnectorException e) {
			Log.e("Nab error while sending sync request: " + e, e);
			session.destroySession();
			session.callback.onSyncError(e.getCode());
			return;
		}
		
		try {
			session.handleResponse(response, session.callback);
		}
		
		catch (Exception e) {
			Log.e("Nab error while handling sync response: " + e, e);
			session.destroySession();
			session.callback.onSyncError(NabConnectorException.GENERAL_ERROR);
		}
	}
}
