/*
 * Base activity that reports create, resume and pause to one static listener shared by all
 * instances. Each instance is also registered with a finish-request registrar from onCreate until
 * onDestroy.
 */
package my.cybelix;

import android.app.Activity;
import android.os.Bundle;

public class VippieActivity extends Activity {
    
	private final FinishRequestRegistrar lifecycleHelper = new FinishRequestRegistrar();
	private static ActivityLifecycleListener activityListener;

	/**
	 * Replaces any earlier listener; null stops the callbacks.
	 */
	public static void setActivityListener(ActivityLifecycleListener listener){
		activityListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super, so the listener sees an already created activity.
		if(activityListener != null) activityListener.onCreated(this);
		lifecycleHelper.register(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(activityListener != null) activityListener.onResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(activityListener != null) activityListener.onPaused(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		lifecycleHelper.unregister();
		super.onDestroy();
	}

	
}
