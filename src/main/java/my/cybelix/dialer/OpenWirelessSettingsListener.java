/*
 * Settings button handler for the registration error dialog. It clears the static dialog
 * reference, then tries the Wi-Fi settings screen and then the general wireless settings. It stops
 * at the first startActivity call that does not throw.
 */
package my.cybelix.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.jalvatra.util.Log;

final class OpenWirelessSettingsListener implements DialogInterface.OnClickListener {
	
	final RegistrationErrorDialog errorDialog;
	
	OpenWirelessSettingsListener(RegistrationErrorDialog errorDialog) {
		this.errorDialog = errorDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DialerActivity.registrationErrorDialog = null;
		Intent[] intents = new Intent[] {
				new Intent(Intent.ACTION_MAIN).setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings"),
				new Intent(Settings.ACTION_WIRELESS_SETTINGS)
		};
		for (Intent intent : intents) {
			try {
				errorDialog.activity.startActivity(intent);
			} catch (Exception e) {
				Log.w("DialerActivity opening wireless setting page attempt failed: " + e);
				continue;
			}
			return;
		}
		// Reached only when both attempts threw.
		Log.w("DialerActivity error opening wireless settings page");
	}
}
