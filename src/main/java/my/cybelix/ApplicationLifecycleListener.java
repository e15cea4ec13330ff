/*
 * Calls VippieApplication.startLogging with the stored application on every onCreated; resume and
 * pause events are ignored.
 */
package my.cybelix;

import android.app.Activity;

final class ApplicationLifecycleListener implements ActivityLifecycleListener {
	
	final VippieApplication application;

	ApplicationLifecycleListener(VippieApplication application_) {
		application = application_;
	}

	@Override
	public final void onCreated(Activity activity) {
		VippieApplication.startLogging(application);
	}

	@Override
	public final void onResumed(Activity activity) {
	}

	@Override
	public final void onPaused(Activity activity) {
	}
}
