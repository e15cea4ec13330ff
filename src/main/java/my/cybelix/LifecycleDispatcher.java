/*
 * Forwards each activity event to every listener in ActivityLifecycleTracker. On resume and pause
 * it sets the tracker's foreground flag first, so listeners already see the new value.
 */
package my.cybelix;

import android.app.Activity;

import java.util.Iterator;

final class LifecycleDispatcher implements ActivityLifecycleListener {
	
	@Override
	public final void onCreated(Activity activity) {
		Iterator iterator = ActivityLifecycleTracker.listeners.iterator();
		while (iterator.hasNext()) {
			((ActivityLifecycleListener) iterator.next()).onCreated(activity);
		}
	}
	
	@Override
	public final void onResumed(Activity activity) {
		ActivityLifecycleTracker.foreground = true;
		Iterator iterator = ActivityLifecycleTracker.listeners.iterator();
		while (iterator.hasNext()) {
			((ActivityLifecycleListener) iterator.next()).onResumed(activity);
		}
	}
	
	@Override
	public final void onPaused(Activity activity) {
		// Android pauses the old activity before resuming the next one, so switching screens ends
		// with the flag true again.
		ActivityLifecycleTracker.foreground = false;
		Iterator iterator = ActivityLifecycleTracker.listeners.iterator();
		while (iterator.hasNext()) {
			((ActivityLifecycleListener) iterator.next()).onPaused(activity);
		}
	}
	
}
