/*
 * Calls LoginActivity.clearStateChange for its activity on every dismissal, whichever button or
 * action closed the dialog.
 */
package my.cybelix;

import android.content.DialogInterface;

final class LoginDialogDismissListener implements DialogInterface.OnDismissListener {

	final LoginActivity activity;
	
	LoginDialogDismissListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public final void onDismiss(DialogInterface dialoginterface) {
		LoginActivity.clearStateChange(this.activity);
	}
}
