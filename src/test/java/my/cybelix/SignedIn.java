package my.cybelix;

import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Shared by the tests: a signed-in Main, reached as a new user reaches it (LoginActivity, user and
 * password typed, Sign in, registration through the service and the PJSIPWrapper stand-in, 200,
 * Main started with its four tabs). Use it from a test class run with
 * {@code @RunWith(NewProcess.class)} (each test gets a new app process: without it the app's
 * singletons of one test serve the next and a second sign-in fails):
 * {@code Main main = SignedIn.main();} The tab activities: {@code main.getLocalActivityManager()
 * .getActivity("TAB_DIALPAD")} (TAB_CONTACTS, TAB_MESSAGES, TAB_CALLSLOG once that tab is chosen
 * with {@code main.getTabHost().setCurrentTabByTag(...)}). Its shadow: {@code
 * shadowOf((Activity) main)} (Main is a TabActivity, whose own shadow RealTabs replaces).
 */
public final class SignedIn {
	private SignedIn() {
	}

	/** Signs in as "alice" / "secret" and returns the created, resumed Main. */
	public static Main main() {
		return main("alice", "secret");
	}

	/** Signs in with the given account and returns the created, resumed Main. */
	public static Main main(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.sign_in_id)).setText(user);
		((EditText) login.findViewById(R.id.sign_in_password)).setText(password);
		login.findViewById(R.id.sign_in_sign_in).performClick();
		final Intent[] next = new Intent[1];
		if (!AndroidHost.runUntil(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null, 15000)) {
			throw new AssertionError("sign-in did not start Main: " + Start.describe(login));
		}
		Main main = (Main) Start.start(next[0]);
		AndroidHost.runUntil(() -> VippieApplication.getSipManager().isRegistered(), 15000);
		return main;
	}
}
