/*
 * Same as SaveCredentialsClickListener except that it passes false as the last argument of
 * LoginActivity.signInAndReset; the button index is ignored.
 */
package my.cybelix;

import android.content.DialogInterface;

final class SkipCredentialsClickListener implements DialogInterface.OnClickListener {

	final LoginActivity activity;
	final String userName;
	final String password;
	
	SkipCredentialsClickListener(LoginActivity loginActivity, String userName, String password) {
		activity = loginActivity;
		this.userName = userName;
		this.password = password;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		LoginActivity.signInAndReset(this.activity, this.userName, this.password, false);
	}
}
