/*
 * Shows the debug preferences screen with the same round trip as the main settings screen. The
 * editor's values are copied into the default shared preferences before the layout is inflated.
 * They are copied back and written to the settings file when the activity is destroyed, with no
 * restart, re-registration or presence update.
 */
package my.cybelix.settings;

import android.os.Bundle;
import android.preference.PreferenceManager;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.VippiePreferenceActivity;

public class SettingsDebugActivity extends VippiePreferenceActivity {

	protected void onCreate(Bundle savedInstanceState) {
		AppSettings settings = VippieApplication.getSettings();
		
		settings.getSettings().saveToPreferences(PreferenceManager.getDefaultSharedPreferences(this));

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.layout.settings_debug);
	}

	protected void onDestroy() {
		AppSettings settings = VippieApplication.getSettings();
		SettingsEditor editor = settings.getSettings();
		editor.loadFromPreferences(getPreferenceScreen().getSharedPreferences());
		editor.saveSettings();
		super.onDestroy();
	}
}
