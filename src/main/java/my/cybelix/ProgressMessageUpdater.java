/*
 * Posted to the UI thread to replace the progress dialog's message; any failure, such as a missing
 * dialog, is logged instead of thrown.
 */
package my.cybelix;

import com.jalvatra.util.Log;

final class ProgressMessageUpdater implements Runnable {
	
	final LoginProgressTask task;
	final String message;

	ProgressMessageUpdater(LoginProgressTask task, String message) {
		this.task = task;
		this.message = message;
	}

	@Override
	public final void run() {
		try {
			task.progressDialog.setMessage(message);
		} catch (Exception e) {
			Log.w("LoginActivity error updating description: " + e);
		}
	}
}
