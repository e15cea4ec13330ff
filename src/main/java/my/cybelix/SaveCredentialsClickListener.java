/*
 * Dialog button that signs in with the stored user name and password, passing true as the last
 * argument of LoginActivity.signInAndReset; the button index is ignored.
 */
package my.cybelix;

import android.content.DialogInterface;

final class SaveCredentialsClickListener implements DialogInterface.OnClickListener {

	final LoginActivity activity;
	final String userName;
	final String password;
	
	SaveCredentialsClickListener(LoginActivity loginActivity, String userName, String password) {
		activity = loginActivity;
		this.userName = userName;
		this.password = password;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		LoginActivity.signInAndReset(this.activity, this.userName, this.password, true);
	}
}
