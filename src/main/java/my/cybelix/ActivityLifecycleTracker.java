/*
 * Keeps a shared set of lifecycle listeners and a foreground flag. installListeners gives one
 * LifecycleDispatcher to the base activity classes, and that dispatcher updates the flag and
 * forwards each event to every listener added here.
 */
package my.cybelix;

import com.jalvatra.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ActivityLifecycleTracker {
	
	static boolean foreground = false;
	
	/**
	 * A copy-on-write set, so duplicates are ignored and dispatch walks a snapshot: listeners may
	 * add or remove themselves during an event.
	 */
	static final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
	
	private static ActivityLifecycleListener defaultListener = new LifecycleDispatcher();
	
	public static void installListeners() {
		VippieActivity.setActivityListener(defaultListener);
		VippieListActivity.setListener(defaultListener);
		VippiePreferenceActivity.setLifecycleListener(defaultListener);		
	}
	
	public static boolean isInForeground() {
		Log.v("ActivityManager isApplicationInForeground:" + foreground);
		return foreground;
	}
	
	public static void addListener(ActivityLifecycleListener listener) {
		listeners.add(listener);
	}
	
	public static void removeListener(ActivityLifecycleListener listener) {
		listeners.remove(listener);
	}
	
}
