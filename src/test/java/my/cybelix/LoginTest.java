/*
 * Drives LoginActivity in a fresh process per test. login builds and runs the screen with a
 * start_mode extra: 0 for the sign-in screen and 1 for the account screen reached from settings.
 * type fills both fields. The tests cover field checks, the sign-up link, a refused password,
 * skipping, automatic sign-in on the next start, sign-out with a change of user, and quitting.
 */
package my.cybelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(NewProcess.class)
public class LoginTest {
	/**
	 * setup() takes the activity through create, start, postCreate, resume and visible, so the
	 * views exist when the test reads them.
	 */
	private static LoginActivity login(int startMode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("start_mode", startMode);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void type(LoginActivity login, String id, String password) {
		((EditText) login.findViewById(R.id.sign_in_id)).setText(id);
		((EditText) login.findViewById(R.id.sign_in_password)).setText(password);
	}

	@Test
	public void emptyFieldInvalidIdAndNoInternetShowTheirErrors() {
		LoginActivity login = login(0);
		View signIn = login.findViewById(R.id.sign_in_sign_in);
		// The button stays disabled while a field is empty, and a password of only a space still
		// leaves it disabled.
		assertFalse(signIn.isEnabled());
		type(login, "alice", " ");
		assertFalse(signIn.isEnabled());

		// An id containing a space is refused with a toast, not a dialog.
		type(login, "alice smith", "secret");
		signIn.performClick();
		assertEquals(login.getString(R.string.login_invalid_yes_id), ShadowToast.getTextOfLatestToast());

		// A null active network means no connection, so signing in must show the no-internet
		// dialog and never start registering.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(login, "alice", "secret");
		signIn.performClick();
		// The dialog is posted to the main looper, so the looper is idled before it is read.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.regstate_service_unavailable_no_internet), shadowOf(dialog).getMessage().toString());
		assertFalse(VippieApplication.getSipManager().isRegistering());
	}

	@Test
	public void theSignUpLinkCarriesTheDeviceId() {
		// The device id is set before the screen is built, so the sign-up link is made with it and
		// its click opens a URL ending in device=3500.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("3500");
		LoginActivity login = login(0);
		TextView text = (TextView) login.findViewById(R.id.sign_in_sign_up);
		((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].onClick(text);
		assertEquals("https://www.voip.example/signup?device=3500", String.valueOf(shadowOf(login).getNextStartedActivity().getData()));
	}

	@Test
	public void aWrongPasswordShowsTheRegistrationError() {
		// the registrar knows the name the app authenticates with: <user>_ht1@<domain>
		System.setProperty("pjsip.registrar", "alice_ht1@voip.example:secret");
		// pjsip.registrar is a JVM-wide system property that a new class loader does not reset, so
		// it is cleared in the finally block.
		try {
			LoginActivity login = login(0);
			type(login, "alice", "wrong");
			login.findViewById(R.id.sign_in_sign_in).performClick();
			// Waits up to 15 seconds for the error dialog, since registration runs on the app's
			// own threads.
			AndroidHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(login.getString(R.string.regstate_authentification_error), shadowOf(error).getMessage().toString());
			assertFalse(VippieApplication.getSipManager().isRegistered());
			// the right password is taken
			error.dismiss();
			// The same screen must accept the correct password after the error.
			type(login, "alice", "secret");
			login.findViewById(R.id.sign_in_sign_in).performClick();
			assertTrue(AndroidHost.runUntil(() -> VippieApplication.getSipManager().isRegistered(), 15000));
		} finally {
			System.clearProperty("pjsip.registrar");
		}
	}

	@Test
	public void skipOpensMainWithoutAnAccount() {
		LoginActivity login = login(0);
		login.findViewById(R.id.sign_in_skip).performClick();
		// Skip finishes the login screen and starts Main, which shows the dialpad with no account
		// registered.
		assertTrue(login.isFinishing());
		Main main = (Main) Start.start(shadowOf(login).getNextStartedActivity());
		AndroidHost.run(2000);
		assertEquals("TAB_DIALPAD", main.getTabHost().getCurrentTabTag());
		assertFalse(VippieApplication.getSipManager().isRegistered());
	}

	@Test
	public void nextStartSignsInWithoutTheLoginScreen() {
		// SignedIn.main leaves a signed-in session saved, so the next start must skip the login
		// screen.
		SignedIn.main();
		VippieApplication.resetSettings(); // a new start reads the settings file
		LoginActivity login = login(0);
		// The login screen finishes itself at once and forwards to Main.
		assertTrue(login.isFinishing());
		assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signOutUnregistersClosesTheAppAndForgetsTheSignIn() {
		Main main = SignedIn.main();
		// Start mode 1 shows the sign-out button.
		LoginActivity account = login(1); // Settings > Account
		View signOut = account.findViewById(R.id.sign_in_sign_out);
		assertEquals(View.VISIBLE, signOut.getVisibility());
		signOut.performClick();
		// Sign-out must finish both Main and the account screen and unregister.
		AndroidHost.runUntil(() -> main.isFinishing(), 5000);
		assertTrue(main.isFinishing());
		assertTrue(account.isFinishing());
		assertFalse(VippieApplication.getSipManager().isRegistered());

		VippieApplication.resetSettings();
		LoginActivity next = login(0);
		// After the reload, the sign-in is forgotten but the previous user id is still filled in.
		assertFalse(next.isFinishing());
		assertEquals("alice", ((EditText) next.findViewById(R.id.sign_in_id)).getText().toString());

		// another user signs in (keeping the history): the app's account follows him
		type(next, "bob", "secret");
		// Signing in as a second user brings up a dialog, and its positive button accepts the
		// change.
		next.findViewById(R.id.sign_in_sign_in).performClick();
		AndroidHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AndroidHost.runUntil(() -> VippieApplication.getSipManager().isRegistered(), 15000);
		// Gives the host 100 ms more after registration so the account switch settles before it is
		// checked.
		AndroidHost.run(100);
		// Exactly one account of the app's type must remain, named after the second user.
		assertEquals("[Account {name=bob, type=" + next.getString(R.string.account_type) + "}]",
				Arrays.toString(AccountManager.get(next).getAccountsByType(next.getString(R.string.account_type))));
	}

	@Test
	public void quitClosesEveryScreenAndTheNotification() {
		Main main = SignedIn.main();
		LoginActivity account = login(1);
		// The account screen's menu item with id Menu.FIRST + 2 is the quit command.
		shadowOf(account).clickMenuItem(Menu.FIRST + 2);
		AndroidHost.runUntil(() -> main.isFinishing(), 5000);
		assertTrue(main.isFinishing());
		assertTrue(account.isFinishing());
		// Quitting stops the app and unregisters it.
		assertFalse(VippieApplication.isAppRunning());
		assertFalse(VippieApplication.getSipManager().isRegistered());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The status notification can disappear a little later, so the test waits for it.
		AndroidHost.runUntil(() -> shadowOf(nm).size() == 0, 5000);
		assertEquals(0, shadowOf(nm).size());
	}
}
