/*
 * Shows a form without a title for sending collected logs. The sender email is prefilled from
 * saved settings, and the email and description fields are handed to LogInputClickListener on the
 * send button. saveSender writes an address back to the same setting that onCreate reads.
 */
package my.cybelix.util;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalvatra.util.Log;

import my.cybelix.R;
import my.cybelix.VippieActivity;
import my.cybelix.VippieApplication;

public class LogCollectorInputActivity extends VippieActivity {

	static void saveSender(String sender) {
		VippieApplication.getSettings().setSavedSender(sender);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Low-density screens also pan the window so the focused field stays visible above the
		// keyboard. Every density keeps the keyboard hidden when the screen opens.
		if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.log_input_dialog);
		EditText email = (EditText) findViewById(R.id.email);
		String savedSender = VippieApplication.getSettings().getSavedSender();
		Log.v("Saved sender: " + savedSender);
		email.setText(savedSender);
		EditText description = (EditText) findViewById(R.id.description);
		Button send = (Button)findViewById(R.id.send_btn);
		send.setOnClickListener(new LogInputClickListener(this, email, description));
	}
}
