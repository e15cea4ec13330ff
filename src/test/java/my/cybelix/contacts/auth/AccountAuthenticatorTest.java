/*
 * Plays Android's account settings adding an account of the app's type: the test binds the
 * authenticator service, calls its addAccount, and starts the screen named in the reply. The first
 * attempt reaches the splash screen. Once an account exists, a second attempt reaches a fail
 * screen that shows a toast and finishes.
 */
package my.cybelix.contacts.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import my.cybelix.R;
import my.cybelix.Start;
import my.cybelix.SyncHost;
import my.cybelix.dialer.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {
	/** Android's account settings adding an account of the app's type: binds the authenticator, asks it, opens its screen. */
	private static Activity addAccountInSettings() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
		Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
		AccountAuthenticatorService service = Robolectric.buildService(AccountAuthenticatorService.class, bind).create().get();
		// A one-element array lets the anonymous response store the reply. The reply is read right
		// after addAccount, so the answer must arrive through onResult before that call returns;
		// otherwise the read throws NullPointerException.
		final Bundle[] reply = new Bundle[1];
		IAccountAuthenticator.Stub.asInterface(service.onBind(bind)).addAccount(new IAccountAuthenticatorResponse.Stub() {
			@Override
			public void onResult(Bundle value) {
				reply[0] = value;
			}

			@Override
			public void onRequestContinued() {
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
			}
		}, RuntimeEnvironment.getApplication().getString(R.string.account_type), null, null, new Bundle());
		// KEY_INTENT carries the screen the authenticator wants shown.
		return Start.start((Intent) reply[0].getParcelable(AccountManager.KEY_INTENT));
	}

	@Test
	public void addingTheAccountOpensTheSplashAndASecondOneIsRefused() throws Exception {
		assertEquals(SplashActivity.class, addAccountInSettings().getClass());

		// Registers an account directly, so the next attempt finds one already present.
		SyncHost.addAccount("alice");
		Activity second = addAccountInSettings();
		assertEquals(AccountAuthenticatorFailActivity.class, second.getClass());
		assertEquals(second.getString(R.string.sync_only_one_account), ShadowToast.getTextOfLatestToast());
		assertTrue(second.isFinishing());
	}
}
