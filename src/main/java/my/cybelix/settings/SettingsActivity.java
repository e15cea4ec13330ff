/*
 * Shows the main preferences screen and keeps it in step with the app's SettingsEditor. onCreate
 * copies the editor's values into the default shared preferences before inflating the screen, and
 * onDestroy copies them back and saves the file. While the screen is open,
 * onSharedPreferenceChanged records which follow-up each changed key needs. onDestroy then acts on
 * those flags by restarting the SIP manager, re-registering, or updating presence.
 * onPreferenceClick routes clicks on account, log, guide, about, exit and contact sync entries to
 * other screens or actions.
 */
package my.cybelix.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.jalvatra.audio.bluetooth.BluetoothController;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.util.Log;

import java.util.HashMap;
import java.util.Map;

import my.cybelix.AboutActivity;
import my.cybelix.LoginActivity;
import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.VippiePreferenceActivity;
import my.cybelix.contacts.copy.CopyContactsActivity;
import my.cybelix.guide.TopicViewerActivity;
import my.cybelix.guide.WebGuideActivity;
import my.cybelix.util.DeviceInfo;
import my.cybelix.util.LogCollector;

public class SettingsActivity extends VippiePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	private Map preferenceMap = new HashMap();
	/**
	 * Set by every preference change. onDestroy then stops the registration service and registers
	 * again, unless a restart is also pending.
	 */
	private boolean needsReregister;
	/**
	 * Set by proxy, transport, NAT traversal, STUN server and presence publish method changes. It
	 * takes priority over re-registration in onDestroy.
	 */
	private boolean needsRestart;
	private boolean needsCodecReset;
	/**
	 * Set by SIP presence or presence status changes. onDestroy then publishes presence and
	 * reapplies both presence settings.
	 */
	private boolean needsPresenceUpdate;

	protected void onCreate(Bundle savedInstanceState) {
		AppSettings settings = VippieApplication.getSettings();
		
		// Must run before addPreferencesFromResource so the inflated preferences show the editor's
		// current values.
		settings.getSettings().saveToPreferences(PreferenceManager.getDefaultSharedPreferences(this));

		super.onCreate(savedInstanceState);		
		addPreferencesFromResource(R.layout.settings);

		// Registered only after the values were copied in, so only later edits on this screen
		// reach onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		PreferenceScreen ps = getPreferenceScreen();
		Preference login = ps.findPreference("settings_key_account");
		if (login != null) {
			login.setOnPreferenceClickListener(this);
		}

		Preference systemlog = ps.findPreference("settings_key_systemlog");
		if (systemlog != null) {
			systemlog.setOnPreferenceClickListener(this);
		}
		
		Preference myAccount = ps.findPreference("settings_key_my_account");
		if (myAccount != null) {
			myAccount.setOnPreferenceClickListener(this);
		}
		
		Preference quickGuide = ps.findPreference("settings_key_quick_quide");
		if (quickGuide != null) {
			quickGuide.setOnPreferenceClickListener(this);
		}
		
		Preference exitApp = ps.findPreference("settings_key_exit_app");
		if (exitApp != null) {
			exitApp.setOnPreferenceClickListener(this);
		}
		
		Preference about = ps.findPreference("settings_key_about");
		if (about != null) {
			about.setOnPreferenceClickListener(this);
		}
		
		// remove bluetooth option if not supported
		if (!BluetoothController.isSupported()) {
			Preference btPreference = ps.findPreference("settings_key_bluetooth");
			ps.removePreference(btPreference);
		}
		
		Preference nabSyncPref = ps.findPreference("settings_key_nab_phone_sync");
		if(nabSyncPref != null){
			nabSyncPref.setOnPreferenceClickListener(this);
		}
		
		Preference copyToNabPref = ps.findPreference("settings_key_nab_copy_to_nab");
		if(copyToNabPref != null){
			copyToNabPref.setOnPreferenceClickListener(this);
		}
		
		Preference nabManualPref = ps.findPreference("settings_key_nab_manual_sync");
		if(nabManualPref != null){
			nabManualPref.setOnPreferenceClickListener(this);
		}
		
		// Sets the STUN server entry's enabled state from the NAT traversal value that was just
		// copied in.
		updateStunServerState();

		// The screen starts with no pending follow-up actions.
		needsReregister = false;
		needsRestart = false;
		needsCodecReset = false;
	}

	protected void onResume() {
		super.onResume();
		PreferenceScreen ps = getPreferenceScreen();

		try{
			// The contacts preference is removed only when update() returns without throwing.
			// On an exception it stays and the error is only logged.
			DeviceInfo.update();
			Preference copyToNabPref = ps.findPreference("settings_key_nab_contacts");
			if(copyToNabPref != null){
				ps.removePreference(copyToNabPref);
			}
		}catch (Exception ex){
			Log.e("SettingsActivity updateSyncSettings error: " + ex);
		}
				
		// Runs on every resume, so the transport list reflects a transport stored while the screen
		// was in the background.
		updateTransportSetting();
	}

	protected void onDestroy() {
		AppSettings settings = VippieApplication.getSettings();
		SettingsEditor editor = settings.getSettings();
		// Copies the screen's edited values back into the editor before saving, so the settings
		// file holds what the user chose.
		editor.loadFromPreferences(getPreferenceScreen().getSharedPreferences());
		editor.saveSettings();

		try {
			ISipManager sipMgr = VippieApplication.getSipManager();
			try{
				// Codecs are reinitialized only while the SIP manager is started. A failure is
				// logged and does not block the restart or re-registration below.
				if(sipMgr.isStarted()){
					sipMgr.getCodecManager().initialize();
				}
			}catch (Exception ex){
				Log.w("SettingsActivity call initCodecs: " + ex);
			}
			// A restart is chosen over re-registration, so at most one of them runs. For example,
			// changing both the proxy and the display name leads only to a stop and start.
			if (needsRestart) {
				Log.d("SettingsActivity onDestroy() restarting service");
				sipMgr.stop();
				sipMgr.start();
			} else if (needsReregister) {
				Log.d("SettingsActivity onDestroy() reregistering");
				VippieApplication.stopRegistrationService();
				Log.d("Register triggered by settings activity close");
				VippieApplication.registerSip();
			}
			if (needsPresenceUpdate) {
				VippieApplication.getSipManager().updatePresence();
				settings.applyPresence();
				settings.applyPresenceStatus();
			}
			if (needsCodecReset) {
				VippieApplication.getXmppService();
				settings.getXmppSettings();
			}
		} catch (Exception e) {
			Log.e(e);
		}

		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Every key sets this, including keys with no other handling here, such as the ringtone or
		// vibration.
		needsReregister = true;
		// Both proxy and transport changes force a restart on close. For example, choosing
		// transport "0" stores 0, shows the warning dialog and then sets needsRestart.
		if (key.equals("settings_key_outbound_proxy") || key.equals("settings_key_transport")) {
		    if (key.equals("settings_key_transport")) {
    		    try {
    		        // The warning shows only when the value parses to 0, e.g. "0". An empty or
    		        // non-numeric value throws, is caught, and neither stores nor shows anything.
    		        int transport = Integer.parseInt(preferences.getString(key, ""));
    		        // Stored at once, as the login screen's transport menu does, so onResume keeps it.
    		        VippieApplication.getSettings().setTransport(transport);
    		        if (transport == 0)
    		        {
        		        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        		        alertDialogBuilder.setTitle(R.string.udp_warning_dialog_title);
        		        alertDialogBuilder.setMessage(R.string.udp_warning_dialog_content);
        		        alertDialogBuilder.setPositiveButton(R.string.button_ok, null);
        		        AlertDialog alertDialog = alertDialogBuilder.create();
        		                     		        
        		        alertDialog.show();
    		        }
    		    } catch (Exception ex) {
    		        Log.w("SettingsActivity error showing udp warning dialog: " + ex);
    		    }
		    }
			needsRestart = true;
		} else if (key.equals("settings_key_nat_traversal")) {
			// The STUN server entry is enabled or disabled immediately, not only on close.
			updateStunServerState();
			needsRestart = true;
		} else if (key.equals("settings_key_stun_server")) {
			needsRestart = true;
		} else if (key.equals("settings_key_sip_presence_publish_method")) {
			needsRestart = true;
		} else if (key.equals("settings_key_sip_presence") ||
		           key.equals("settings_key_sip_presence_status")) {
		    needsPresenceUpdate = true;
		}
	}

	/**
	 * Enables the STUN server preference only when NAT traversal parses to 2. For example, "2"
	 * enables it, "0" disables it, and an empty value is logged, treated as 0 and disables it. If
	 * the preference is absent, nothing happens.
	 */
	private void updateStunServerState() {
		Preference prf = getPreferenceScreen().findPreference("settings_key_stun_server");
		if (prf != null) {
			int nat;
			try {
				nat = Integer.parseInt(
						getPreferenceScreen().getSharedPreferences().getString(
								"settings_key_nat_traversal", ""));
			} catch (Exception e) {
				Log.e(e);
				nat = 0;
			}
			prf.setEnabled(nat == 2);
		}
	}
	
	/**
	 * Selects the transport entry whose numeric value equals getTransport(), e.g. "01" parses to 1.
	 * With no match the selection is unchanged. A missing or non-list preference is caught and
	 * logged.
	 */
	private void updateTransportSetting() {
		PreferenceScreen ps = getPreferenceScreen();
		try {
			ListPreference preference = (ListPreference) ps.findPreference("settings_key_transport");
			CharSequence[] values = preference.getEntryValues();
			for (int i = 0; i < values.length; i++) {
				// The stored transport is compared against each entry's parsed value, so "01" and
				// "1" would both match a stored 1. The first match wins.
				int transport = VippieApplication.getSettings().getTransport();
				int value = Integer.parseInt(values[i].toString());
				if (transport == value) {
					preference.setValueIndex(i);
					break;
				}
			}
		} catch (Exception ex) {
			Log.e("SettingsActivity updateConntectionSettings error: " + ex, ex);
		}
	}

	/**
	 * The keys are tested one after another, and since they differ, a click triggers at most one
	 * action. The method always returns false, so the click is reported as not handled.
	 */
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		
		if ("settings_key_account".equals(key)) {
			final Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("start_mode", 1);
			startActivity(intent);
		} 
		
		if ("settings_key_systemlog".equals(key)) {
			LogCollector.showCollectDialog(this);
		}
		
		if ("settings_key_quick_quide".equals(key)) {
			final Intent intent = new Intent(this, WebGuideActivity.class);
			startActivity(intent);
		}
		
		if ("settings_key_my_account".equals(key)) {
			final Intent intent = new Intent(this, TopicViewerActivity.class);
			intent.putExtra("EXTRA_TITLE", getText(R.string.menu_account_details));
			intent.putExtra("EXTRA_URL", "https://www.voip.example/mportal/doAccountSummary.do");
			intent.putExtra("EXTRA_AUTHENTICATION", 1);
			startActivity(intent);
		}
		
		if ("settings_key_exit_app".equals(key)) {
			VippieApplication.exitApplication();
		}
		
		if ("settings_key_about".equals(key)) {
			final Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		}
		
		if ("settings_key_nab_phone_sync".equals(key)) {
			try{
			    Log.v("SettingsActivity starting sync settings activity");
				// Wrapped because the device may have no activity for this system action. Starting
				// it then throws, and the error is only logged.
				Intent intent = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
				startActivity(intent);
            } catch (Exception ex) {    
			    Log.e("SettingsActivity starting sync settings activity error: " + ex);
			}
		}
		
		if ("settings_key_nab_copy_to_nab".equals(key)) {
		    final Intent intent = new Intent(this, CopyContactsActivity.class);
            startActivity(intent);
		}
		
		
		if ("settings_key_nab_manual_sync".equals(key)) {
			// Starts a contact sync immediately, without opening another screen.
			VippieApplication.getNabManager().forceSync();
		}
		
		return false;
	}
}
