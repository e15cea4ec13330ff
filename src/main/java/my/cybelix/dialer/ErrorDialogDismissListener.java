/*
 * Clears DialerActivity.registrationErrorDialog when the dialog's button is pressed, so a later
 * RegistrationErrorDialog.run can show a new error dialog.
 */
package my.cybelix.dialer;

import android.content.DialogInterface;

final class ErrorDialogDismissListener implements DialogInterface.OnClickListener {
	
	final RegistrationErrorDialog registrationRunnable;
	
	ErrorDialogDismissListener(RegistrationErrorDialog registrationRunnable) {
		this.registrationRunnable = registrationRunnable;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DialerActivity.registrationErrorDialog = null;
	}
}
