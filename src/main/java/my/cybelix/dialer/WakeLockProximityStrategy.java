/*
 * Blanks the screen through a proximity wake lock, using PowerManager members reached by
 * reflection. isSupported checks that the PROXIMITY_SCREEN_OFF_WAKE_LOCK and
 * WAIT_FOR_PROXIMITY_NEGATIVE fields and the WakeLock.release(int) method all resolve. The
 * constructor reads both field values into statics, caches the release method, and creates the
 * wake lock from the first value. Enabling acquires the lock if it is not held. Disabling calls
 * the reflected release with the second value.
 */
package my.cybelix.dialer;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.PowerManager;

import com.jalvatra.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class WakeLockProximityStrategy implements ProximityStrategy {

	private static int screenOffWakeLockFlag;
	private static int waitForProximityNegativeFlag;
	/**
	 * Static, and replaced by every constructor call, so the lock from the most recent instance is
	 * the one that all instances acquire and release.
	 */
	private static PowerManager.WakeLock wakeLock;
	private static Method releaseMethod;
	
	private Context context;

	public WakeLockProximityStrategy(Context context) {
		this.context = context;
		Field screenOffWakeLockField = getScreenOffWakeLockField();
		if (screenOffWakeLockField != null) {
			try {
				// For a static field, Field.getInt ignores its object argument, so passing the
				// class object works.
				screenOffWakeLockFlag = screenOffWakeLockField.getInt(PowerManager.class);
				Log.v(String.format("PROXIMITY_SCREEN_OFF_WAKE_LOCK = %d", screenOffWakeLockFlag));
			} catch (Exception ignore) {
				Log.w("Error while reading flag value: " + ignore);
			}
		}
		Field waitForProximityField = getWaitForProximityNegativeField();
		if (waitForProximityField != null) {
			try {
				waitForProximityNegativeFlag = waitForProximityField.getInt(PowerManager.class);
				Log.v(String.format("WAIT_FOR_PROXIMITY_NEGATIVE = %d", waitForProximityNegativeFlag));
			} catch (Exception ignore) {
				Log.w("Error while reading flag value: " + ignore);
			}
		}
		releaseMethod = getReleaseMethod();
		
		PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
		// If a flag read failed above, the static keeps whatever value it held before.
		wakeLock = powerManager.newWakeLock(screenOffWakeLockFlag, "Vippie");
	}

	@Override
	public final void setEnabled(boolean enable) {
		if (enable) {
			// The isHeld checks keep acquire and release paired, because a default wake lock is
			// reference-counted and repeated acquires would stack.
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		} else {
			if (wakeLock.isHeld()) {
				try {
					// The release method that isSupported confirmed exists is called through
					// reflection, and any failure here is only logged.
					releaseMethod.invoke(wakeLock, waitForProximityNegativeFlag);
				} catch (Exception e) {
					Log.e("Error while releasing proximity wakelock: " + e);
				}
			}
		}
	}
	
	/**
	 * The wake lock needs no sensor listener, so this strategy ignores it.
	 */
	@Override
	public final void setListener(SensorEventListener listener) {}
	
	public static boolean isSupported() {
		Field screenOffWakeLockField = getScreenOffWakeLockField();
		Field waitForProximityField = getWaitForProximityNegativeField();
		Method releaseMethod = getReleaseMethod();
		// All three lookups must succeed; ProximitySensor checks this before choosing this
		// strategy.
		return screenOffWakeLockField != null
				&& waitForProximityField != null
				&& releaseMethod != null;
	}
	
	private static Field getScreenOffWakeLockField() {
		Field field = null;
		try {
			// A missing field is logged and yields null, which makes isSupported return false.
			field = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
		} catch (Exception ignore) {
			Log.w("PROXIMITY_SCREEN_OFF_WAKE_LOCK obtain error: " + ignore);
		}
		return field;
	}
	
	private static Field getWaitForProximityNegativeField() {
		Field field = null;
		try {
			field = PowerManager.class.getDeclaredField("WAIT_FOR_PROXIMITY_NEGATIVE");
		} catch (Exception ignore) {
			Log.w("WAIT_FOR_PROXIMITY_NEGATIVE obtain error: " + ignore);
		}
		return field;
	}
	
	private static Method getReleaseMethod() {
		Method method = null;
		try {
			// getMethod finds only public methods, here the release overload that takes an int.
			method = PowerManager.WakeLock.class.getMethod("release", Integer.TYPE);
		} catch (Exception ignore) {
			Log.w("release method obtain error: " + ignore);
		}
		return method;
	}
}
