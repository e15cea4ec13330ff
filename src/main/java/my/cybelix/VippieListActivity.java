/*
 * ListActivity base that reports create, resume and pause to one static listener shared by all its
 * instances, and keeps a FinishRequestRegistrar registered for the activity's lifetime.
 */
package my.cybelix;

import android.app.ListActivity;
import android.os.Bundle;

public class VippieListActivity extends ListActivity {
	public static void setListener( ActivityLifecycleListener listener ) {
		VippieListActivity.listener = listener;
	}
	
	/**
	 * Static, so setting it affects every instance; when it is null the callbacks are skipped.
	 */
	private static ActivityLifecycleListener listener;
	
	private final FinishRequestRegistrar activityHelper = new FinishRequestRegistrar();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		if( listener != null ) {
			listener.onCreated( this );
		}
		activityHelper.register( this );
	};

	@Override
	protected void onResume() {
		super.onResume( );
		if( listener != null ) {
			listener.onResumed( this );
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause( );
		if( listener != null ) {
			listener.onPaused( this );
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing with the register call in onCreate.
		activityHelper.unregister();
		super.onDestroy();
	}
}
