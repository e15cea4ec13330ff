/*
 * Shows the splash layout and moves on after 4000 ms or at the first touch-down, whichever comes
 * first. The touch path removes the pending delayed message before it calls openNextScreen.
 * openNextScreen starts the emergency calls agreement when settings require it, or the login
 * screen otherwise, with FLAG_ACTIVITY_CLEAR_TOP, and then finishes this activity.
 */
package my.cybelix.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import my.cybelix.EmergencyCallsAgreementActivity;
import my.cybelix.LoginActivity;
import my.cybelix.R;
import my.cybelix.VippieActivity;
import my.cybelix.VippieApplication;

public class SplashActivity extends VippieActivity {
	
	private Handler handler = new SplashHandler(this);
	
    @Override
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
        setContentView(R.layout.splash);
    	handler.sendEmptyMessageDelayed(0, 4000);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		handler.removeMessages(0);
    		openNextScreen();
    	}
    	
    	return super.onTouchEvent(event);
    }
    
    final synchronized void openNextScreen() {
    	// Once the activity is finishing, any further call returns here, so the next screen is not
    	// started twice.
    	if (isFinishing())
    		return;
    
    	Intent intent;
    	if (VippieApplication.getSettings().shouldShowEmergencyAgreement())
    		intent = new Intent(this, EmergencyCallsAgreementActivity.class);
    	else
    		intent = new Intent(this, LoginActivity.class);
    	
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    	finish();
    }
    
}
