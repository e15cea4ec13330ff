/*
 * Shows the about screen, filling the about_info string's placeholder with the app version from
 * DeviceInfo.
 */
package my.cybelix;

import android.os.Bundle;
import android.widget.TextView;

import my.cybelix.util.DeviceInfo;

public class AboutActivity extends VippieActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		TextView info = (TextView)findViewById(R.id.about_info);
		String text = String.format(getString(R.string.about_info), DeviceInfo.getAppVersion());
		info.setText(text);
	}
}
