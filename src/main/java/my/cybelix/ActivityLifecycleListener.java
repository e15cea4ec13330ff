/*
 * Callbacks a base activity fires on its own create, resume and pause, passing itself.
 */
package my.cybelix;

import android.app.Activity;

public interface ActivityLifecycleListener {
	
	public abstract void onCreated(Activity activity);
	
	public abstract void onResumed(Activity activity);
	
	public abstract void onPaused(Activity activity);
	
}
