/*
 * Runnable that shows one registration error alert for DialerActivity, with the message resource
 * chosen by errorCode. DialerActivity.registrationErrorDialog works as a shared guard: run does
 * nothing while it is set, and the dismiss and settings listeners clear it so the next error can
 * be shown. A failure to create or show the dialog is logged and also clears the guard.
 */
package my.cybelix.dialer;

import android.app.AlertDialog;

import com.jalvatra.util.Log;

import my.cybelix.R;
import my.cybelix.VippieApplication;

final class RegistrationErrorDialog implements Runnable {

	final DialerActivity activity;
	final boolean showSettings; // always false, so the settings button is never offered
	final int errorCode;
	
	RegistrationErrorDialog(DialerActivity activity, boolean showSettings,
			int errorCode) {
		this.activity = activity;
		this.showSettings = false;
		this.errorCode = errorCode;
	}

	@Override
	public final void run() {
		boolean showSettings = this.showSettings;
		if (DialerActivity.registrationErrorDialog == null) {
			AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			adb.setTitle(R.string.regstate_error_title);
			adb.setMessage(VippieApplication.getRegistrationErrorRes(errorCode));
			adb.setNeutralButton(R.string.regstate_ok_button, new ErrorDialogDismissListener(this));
			if (showSettings) {
				OpenWirelessSettingsListener listener = new OpenWirelessSettingsListener(this);
				adb.setPositiveButton(R.string.regstate_settings_button, listener);
			}
			try {
				DialerActivity.registrationErrorDialog = adb.create();
				DialerActivity.registrationErrorDialog.show();
			} catch (Exception e) {
				// Reset here so that a failed show does not block every later error dialog.
				DialerActivity.registrationErrorDialog = null;
				Log.w("Error while displaying registration alert dialog: " + e);
			}
		}
	}

}
