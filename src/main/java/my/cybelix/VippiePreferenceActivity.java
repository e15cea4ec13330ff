/*
 * Base class for preference screens. It reports create, resume and pause to one listener shared by
 * all instances, and it closes itself on a finish broadcast. Until setLifecycleListener is called,
 * as ActivityLifecycleTracker.installListeners does, the listener is null and events are dropped.
 */
package my.cybelix;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class VippiePreferenceActivity extends PreferenceActivity {

	private final FinishRequestRegistrar finishRegistrar = new FinishRequestRegistrar();
	
	private static ActivityLifecycleListener lifecycleListener;
	
	public static void setLifecycleListener(ActivityLifecycleListener listener) {
		lifecycleListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(lifecycleListener != null) {
			lifecycleListener.onCreated(this);			
		}		
		finishRegistrar.register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(lifecycleListener != null) {
			lifecycleListener.onResumed(this);			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(lifecycleListener != null) {
			lifecycleListener.onPaused(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so the receiver is removed while the activity is
		// still being torn down.
		finishRegistrar.unregister();
		super.onDestroy();
	}

}
