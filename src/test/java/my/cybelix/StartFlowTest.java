/*
 * Walks the app's first launch through the real activities: splash, the emergency-calls agreement,
 * the introductory slides and login. Each step takes the intent the previous screen started,
 * checks that screen is finishing and builds the new one with Start.start. After the settings are
 * reset, a second splash start must reach login on a single touch.
 */
package my.cybelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import my.cybelix.dialer.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(NewProcess.class)
public class StartFlowTest {
	/**
	 * Returns the built, resumed activity that the given one started. It fails the test if the
	 * given screen did not finish itself when it moved on.
	 */
	private static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(from.isFinishing());
		return Start.start(intent);
	}

	@Test
	public void firstRunGoesThroughAgreementAndIntroductionToLoginThenStraightToLogin() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs what the splash has posted to the main looper within four seconds, so its next
		// screen has been started before next() reads it.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Activity agreement = next(splash);
		assertEquals(EmergencyCallsAgreementActivity.class, agreement.getClass());
		agreement.findViewById(R.id.accept_button).performClick();
		Activity intro = next(agreement);
		assertEquals(IntroductoryActivity.class, intro.getClass());
		// Nothing is started before any of the four taps; only the fourth tap leads on, to login.
		for (int slide = 0; slide < 4; slide++) {
			assertTrue(shadowOf(intro).getNextStartedActivity() == null);
			intro.findViewById(R.id.introductory_right_side).performClick();
		}
		assertEquals(LoginActivity.class, next(intro).getClass());

		// The settings file now says the first run is over: the next start goes to login at a tap.
		VippieApplication.resetSettings();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A bare ACTION_DOWN at (0, 0) is enough here; unlike the first start, no looper idling
		// comes before it.
		splash.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(LoginActivity.class, next(splash).getClass());
	}

	@Test
	public void decliningTheAgreementClosesIt() {
		Activity agreement = Robolectric.buildActivity(EmergencyCallsAgreementActivity.class).setup().get();
		agreement.findViewById(R.id.deny_button).performClick();
		assertTrue(agreement.isFinishing());
		// Declining only closes the screen: no other activity is started.
		assertTrue(shadowOf(agreement).getNextStartedActivity() == null);
	}
}
