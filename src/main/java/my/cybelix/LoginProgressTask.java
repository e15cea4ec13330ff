/*
 * Runs queued login steps in the background behind a progress dialog. onPreExecute, on the UI
 * thread, shows the first step's description and creates a handler there. doInBackground drains
 * the queue in order, posting each description through that handler before running the step.
 * onPostExecute dismisses the dialog, saves the credentials and triggers registration unless the
 * activity is finishing.
 */
package my.cybelix;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.LinkedList;
import java.util.Queue;

final class LoginProgressTask extends AsyncTask {
	
	final LoginActivity activity;
	ProgressDialog progressDialog;
	/**
	 * A plain LinkedList that the background thread reads, so every addTask must happen before
	 * execute.
	 */
	private final Queue pendingTasks = new LinkedList();
	private Handler handler;
	private String userName;
	private String password;
	
	public LoginProgressTask(LoginActivity activity_, String userName, String password) {
		activity = activity_;
		this.userName = userName;
		this.password = password;
	}
	
	public final LoginProgressTask addTask(DescribedRunnable describedrunnable) {
		pendingTasks.add(describedrunnable);
		return this;
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		DescribedRunnable describedrunnable = (DescribedRunnable) pendingTasks.peek();
		// With no steps queued there is no dialog and no handler; doInBackground then ends at
		// once, and onPostExecute still saves and registers.
		if (describedrunnable != null) {			
			progressDialog = ProgressDialog.show(activity, activity.getText(R.string.msg_please_wait), describedrunnable.getDescription());
			handler = new Handler();
		}
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		do {
			DescribedRunnable describedrunnable = (DescribedRunnable) pendingTasks
					.poll();
			if (describedrunnable == null)
				break;
			String s = describedrunnable.getDescription();
			handler.post(new ProgressMessageUpdater(this, s));

			describedrunnable.run();
		} while (true);
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object obj) {
		Void result = (Void) obj;
		if(!activity.isFinishing()) {
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			LoginActivity.saveCredentials(this.userName, this.password);
			LoginActivity.triggerRegister(activity);
		}		
		super.onPostExecute(result);
	}
}
