/*
 * Runnable that shows an alert for a registration error code, taking the message from
 * VippieApplication.getRegistrationErrorRes; it must run on the UI thread.
 */
package my.cybelix;

import android.app.AlertDialog;

import com.jalvatra.util.Log;

final class RegistrationErrorDialog implements Runnable {
	
	final LoginActivity activity;
	final int errorCode;

	RegistrationErrorDialog(LoginActivity loginActivity, int i) {
		activity = loginActivity;
		errorCode = i;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.regstate_error_title);
		builder.setMessage(VippieApplication.getRegistrationErrorRes(errorCode));
		builder.setNeutralButton(R.string.regstate_ok_button, null);
		try {
			// show fails if the activity's window is gone; the error is logged and no dialog
			// appears.
			builder.create().show();
		} catch (Exception e) {
			Log.w("Error while displaying registration alert dialog: " + e);
		}
	}
}
