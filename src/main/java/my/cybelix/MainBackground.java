/*
 * Starts SIP registration and finishes at once without setting any layout.
 */
package my.cybelix;

import android.os.Bundle;

import com.jalvatra.util.Log;

public class MainBackground extends VippieActivity {
	

	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Register triggered from MainBackground activity");
		VippieApplication.registerSip();
		finish();
	}
	
}
