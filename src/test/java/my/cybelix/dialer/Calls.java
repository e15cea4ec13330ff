package my.cybelix.dialer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalvatra.sip.Call;

import my.cybelix.AndroidHost;
import my.cybelix.Main;
import my.cybelix.SignedIn;
import my.cybelix.VippieApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What the calls tests share: the signed-in dialpad, key presses and the screens the app opens. */
public final class Calls {
	private Calls() {
	}

	/** The dialpad tab of a signed-in Main. */
	public static DialerActivity dialer(Main main) {
		main.getTabHost().setCurrentTabByTag("TAB_DIALPAD");
		return (DialerActivity) main.getLocalActivityManager().getActivity("TAB_DIALPAD");
	}

	public static DialerActivity dialer() {
		my.cybelix.ContactsHost.install();
		return dialer(SignedIn.main());
	}

	/** A finger down and up on the view. */
	public static void press(View view) {
		down(view);
		up(view);
	}

	public static void down(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	public static void up(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Puts the number on the dialpad. */
	public static void type(DialerActivity dialer, String number) {
		dialer.dialpad.clearNumber();
		dialer.dialpad.setNumber(number);
	}

	/** Types the number on the dialpad and presses Call. */
	public static void dial(DialerActivity dialer, String number) {
		type(dialer, number);
		press(dialer.findViewById(my.cybelix.R.id.dialpad_btn_call));
	}

	private static final java.util.List<Intent> seen = new java.util.ArrayList<Intent>();

	/** The next activity of the type the app starts (others are kept for their own turn). */
	public static Intent started(Class<? extends Activity> type) {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] found = new Intent[1];
		AndroidHost.runUntil(() -> {
			for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null;) {
				seen.add(i);
			}
			for (Intent i : seen) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
					seen.remove(i);
					return true;
				}
			}
			return false;
		}, 10000);
		return found[0];
	}

	/** Builds the screen the app started last of this type. */
	public static <T extends Activity> T open(Class<T> type) {
		Intent intent = started(type);
		if (intent == null) {
			throw new AssertionError("not started: " + type.getName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static Call active() {
		return VippieApplication.getSipManager().getCallsManager().getActiveCall();
	}

	/** Waits until the active call is in the state. */
	public static boolean waitState(int state) {
		return AndroidHost.runUntil(() -> active() != null && active().getState() == state, 10000);
	}
}
