/*
 * Launched by AppAuthenticator.addAccount when an account already exists: shows a long toast and
 * finishes within onCreate, so no screen stays visible.
 */
package my.cybelix.contacts.auth;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;
import android.widget.Toast;

import my.cybelix.R;

public class AccountAuthenticatorFailActivity extends AccountAuthenticatorActivity {

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Toast.makeText(this, R.string.sync_only_one_account, Toast.LENGTH_LONG)
		.show();
		finish();
	}

}
