package my.cybelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Test
	public void userSignsInAndReachesMain() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.sign_in_id)).setText("alice");
		((EditText) login.findViewById(R.id.sign_in_password)).setText("secret");
		login.findViewById(R.id.sign_in_sign_in).performClick();
		final Intent[] next = new Intent[1];
		AndroidHost.runUntil(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null, 10000);
		System.out.println("started " + next[0]);
		System.out.println(Start.describe(login));
		assertNotNull(next[0]);
	}
}
