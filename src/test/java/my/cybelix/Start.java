package my.cybelix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import my.cybelix.dialer.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way Android does, with Robolectric as the host: the application from the
 * manifest, then the launcher activity; prints each screen the app opens by itself (its class and
 * visible texts). Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() {
		ContactsHost.install();
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int i = 0; screen != null && i < 4; i++) {
			System.out.println(describe(screen));
			ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
			Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
			screen = next == null ? null : start(next);
		}
	}

	public static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity's class and the texts of its visible text views, in layout order. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("[" + activity.getClass().getName() + "]");
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
