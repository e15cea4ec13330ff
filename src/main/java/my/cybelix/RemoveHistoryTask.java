/*
 * A login step, run by LoginProgressTask on its background thread, that refreshes the messages
 * manager and then clears the call log. Its description is what the progress dialog shows.
 */
package my.cybelix;

import com.jalvatra.util.Log;

final class RemoveHistoryTask extends DescribedRunnable {
	
	final LoginActivity activity;

	public RemoveHistoryTask(LoginActivity loginActivity, String s) {
		super(s);
		activity = loginActivity;
	}

	@Override
	public final void run() {
		Log.d("Removing history...");

		VippieApplication.getMessagesManager().refresh();
		VippieApplication.getCallsLog().clear();
		
		Log.d("History removed");
	}
	
	@Override
	public final String getDescription() {
		return super.getDescription();
	}
}
