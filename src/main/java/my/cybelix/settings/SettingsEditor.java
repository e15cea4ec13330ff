/*
 * Holds every application setting as a keyed Setting with a default value and persists the
 * settings in a private key=value text file. The constructor installs the defaults, overlays
 * values read from the file, forces a few keys back to their defaults, restores an empty SIP
 * server and migrates older versions. The settings screens move values through shared preferences
 * with saveToPreferences and loadFromPreferences, and saveSettings writes the file. When no file
 * exists yet, values come from the default shared preferences and a new file is created.
 */
package my.cybelix.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.jalvatra.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import my.cybelix.VippieApplication;
import my.cybelix.util.StringUtils;

public final class SettingsEditor {
	/**
	 * Stored as text through formatTransport, so the default transport entry value is "01".
	 */
	public static final int DEFAULT_TRANSPORT = 1;
	
	
	/**
	 * Maps each key to its Setting. All keys are registered in the constructor; file lines for
	 * other keys are ignored, and setters for other keys return false.
	 */
	private Map settings;
	private Context context = null;
	private String fileName = null;


	/**
	 * Only 1 gets a leading zero: 1 gives "01", while 0 gives "0" and 12 gives "12".
	 * SettingsActivity parses the entries back with Integer.parseInt, so "01" still matches the
	 * number 1.
	 */
	public static String formatTransport(final int transport)
    {
        return transport == 1 ? "01" : String.valueOf(transport);
    }
	
	public SettingsEditor(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;

		this.settings = new HashMap();
		Map settings = this.settings;
		settings.put("settings_key_version", new Setting("settings_key_version"));
		settings.put("settings_key_user_name", new Setting("settings_key_user_name", "", (byte) 0));
		settings.put("settings_key_password", new Setting("settings_key_password", "", (byte) 0));
		settings.put("settings_key_msisdn", new Setting("settings_key_msisdn", "", (byte) 0));
		settings.put("settings_key_display_name", new Setting("settings_key_display_name", ""));
		settings.put("settings_key_sip_server", new Setting("settings_key_sip_server", "voip.example"));
		settings.put("settings_key_sip_port", new Setting("settings_key_sip_port", 5060));
		settings.put("settings_key_sip_presence", new Setting("settings_key_sip_presence", 2));
		settings.put("settings_key_sip_presence_status", new Setting("settings_key_sip_presence_status", ""));
		settings.put("settings_key_sip_presence_publish_method", new Setting(
				"settings_key_sip_presence_publish_method", 3));
		settings.put("settings_key_auth_user_name", new Setting("settings_key_auth_user_name", "", (byte) 0));
		settings.put("settings_key_outbound_proxy", new Setting("settings_key_outbound_proxy", "proxy11.voip.example"));
				  
		settings.put("settings_key_realm", new Setting("settings_key_realm", "realm.example"));

		settings.put("settings_key_nat_traversal", new Setting("settings_key_nat_traversal", 0));
		settings.put("settings_key_stun_server", new Setting("settings_key_stun_server", ""));

		settings.put("settings_key_xmpp_user_name", new Setting("settings_key_xmpp_user_name", ""));
		settings.put("settings_key_xmpp_password", new Setting("settings_key_xmpp_password", ""));
		settings.put("settings_key_xmpp_server_list", new Setting("settings_key_xmpp_server_list", "gmail.com"));
		settings.put("settings_key_xmpp_server", new Setting("settings_key_xmpp_server", ""));
		settings.put("settings_key_xmpp_port", new Setting("settings_key_xmpp_port", 5222));
		settings.put("settings_key_xmpp_service", new Setting("settings_key_xmpp_service", ""));
		settings.put("settings_key_xmpp_register_on_startup", new Setting("settings_key_xmpp_register_on_startup",
				true));
		settings.put("settings_key_xmpp_presence", new Setting("settings_key_xmpp_presence", 2));
		settings.put("settings_key_xmpp_presence_status", new Setting("settings_key_xmpp_presence_status", ""));

		settings.put("settings_key_default_call", new Setting("settings_key_default_call", 0));

		settings.put("settings_key_video_front_camera", new Setting("settings_key_video_front_camera", true));
		settings.put("settings_key_video_bps", new Setting("settings_key_video_bps", 96000));
		settings.put("settings_key_video_res", new Setting("settings_key_video_res", 2));
		settings.put("settings_key_video_fps", new Setting("settings_key_video_fps", 15));

		// Either default may be null when the system has no default tone set.
		settings.put("settings_key_ringtone", new Setting("settings_key_ringtone", getDefaultRingtone(context)));
		settings.put("settings_sms_key_ringtone", new Setting("settings_sms_key_ringtone", getDefaultSmsRingtone(context)));
		settings.put("settings_key_keytones", new Setting("settings_key_keytones", true));
		settings.put("settings_key_vibration", new Setting("settings_key_vibration", true));
		settings.put("settings_key_bluetooth", new Setting("settings_key_bluetooth", false));
		settings.put("settings_key_ec", new Setting("settings_key_ec", true));
		settings.put("settings_key_voice", new Setting("settings_key_voice", ""));
		settings.put("settings_key_transport", new Setting("settings_key_transport", formatTransport(DEFAULT_TRANSPORT)));
		settings.put("settings_key_message_type", new Setting("settings_key_message_type", 1));
		settings.put("settings_key_native_call_mode", new Setting("settings_key_native_call_mode", 1));
		settings.put("settings_key_service_auto_start", new Setting("settings_key_service_auto_start", true));
		// codecs
		settings.put("settings_key_G729", new Setting("settings_key_G729", true));
		settings.put("settings_key_G722_16000", new Setting("settings_key_G722_16000", true));
		settings.put("settings_key_PCMU_8000", new Setting("settings_key_PCMU_8000", true));
		settings.put("settings_key_PCMA_8000", new Setting("settings_key_PCMA_8000", true));
		settings.put("settings_key_GSM_8000", new Setting("settings_key_GSM_8000", true));
		settings.put("settings_key_speex_16000", new Setting("settings_key_speex_16000", true));
		settings.put("settings_key_speex_8000", new Setting("settings_key_speex_8000", true));
		settings.put("settings_key_iLBC_8000", new Setting("settings_key_iLBC_8000", true));

		// Video Codecss
		settings.put("settings_key_H264_90000", new Setting("settings_key_H264_90000", false));
		settings.put("settings_key_H263_1998_90000", new Setting("settings_key_H263_1998_90000", false));
		settings.put("settings_key_H263_90000", new Setting("settings_key_H263_90000", false));

		settings.put("settings_key_activation_code", new Setting("settings_key_activation_code", ""));
		settings.put("settings_key_dtmf_mode", new Setting("settings_key_dtmf_mode", 1));
		settings.put("settings_key_native_calllog", new Setting("settings_key_native_calllog", true));
		settings.put("settings_key_was_registered", new Setting("settings_key_was_registered", false, (byte) 0));
		settings.put("settings_key_first_run", new Setting("settings_key_first_run", true, (byte) 0));

		settings.put("settings_key_log_sender_email", new Setting("settings_key_log_sender_email", "", (byte) 0));
		
		settings.put("settings_key_log_sender_email", new Setting("settings_key_log_sender_email", "", (byte) 0));
		settings.put("settings_key_nab_phone_sync", new Setting("settings_key_nab_phone_sync", true));
		
		// load stored settings from the settings file
		readSettingsFile();

		// these settings are always reset to their defaults
		settings.put("settings_key_service_auto_start", new Setting("settings_key_service_auto_start", true));
		settings.put("settings_key_native_call_mode", new Setting("settings_key_native_call_mode", 1));
		settings.put("settings_key_dtmf_mode", new Setting("settings_key_dtmf_mode", 1));

		// restore default sip server if none is stored
		if (StringUtils.isEmpty(((Setting) settings.get("settings_key_sip_server")).getValue())) {
			settings.put("settings_key_sip_server", new Setting("settings_key_sip_server", "voip.example"));
		}
        				
		try {
			Setting setting = getSetting("settings_key_version");
			int version = 1;
			
			if (setting != null) {
				version = setting.getInt();
			}
			            
			// A version below 2 resets the transport to "01", raises the version to 2 and writes
			// the file at once, so the reset happens only once. For example, a file holding
			// version 1 and transport 0 ends up with transport "01" and version 2.
			if (2 > version) {
				try {
					Log.d(String.format("SettingsEditor onSettingsUpdate %d->%d", version, 2));
					Log.v("SettingsEditor updating transport to default value: " + DEFAULT_TRANSPORT);
					settings.put("settings_key_transport", new Setting("settings_key_transport", formatTransport(DEFAULT_TRANSPORT)));
				} catch (Exception ex) {
					Log.w("SettingsEditor onSettingsUpdate error: " + ex,ex);
				}
				
				if (setting != null) {
					setting.setValue(2);
					writeSettingsFile();
				}
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}

	public final void saveSettings() {
		writeSettingsFile();
	}

	/**
	 * Returns null for a name that was never registered.
	 */
	public final Setting getSetting(String name) {
		return (Setting) this.settings.get(name);
	}

	/**
	 * Only persistent settings are copied. TYPE_STRING, TYPE_BOOLEAN and TYPE_INT are read as
	 * string, boolean and int, and any other type is skipped. A key missing from the preferences keeps its stored value.
	 */
	public final void loadFromPreferences(SharedPreferences sharedPrefs) {
		Iterator iterator = this.settings.values().iterator();

		while (iterator.hasNext()) {
			Setting setting = (Setting) iterator.next();
			if (setting.isPersistent()) {
				switch (setting.getType()) {
				case Setting.TYPE_STRING:
					setting.setValue(sharedPrefs.getString(setting.getKey(), setting.getStoredValue()));
					break;
				case Setting.TYPE_BOOLEAN:
					setting.setValue(sharedPrefs.getBoolean(setting.getKey(), setting.getStoredBoolean()));
					break;
				case Setting.TYPE_INT:
					setting.setValue(sharedPrefs.getInt(setting.getKey(), setting.getStoredInt()));
					break;
				}
			}
		}
	}

	/**
	 * Writes each persistent setting with the same type mapping as loadFromPreferences and skips
	 * any other type. commit writes synchronously, so a screen inflated right afterwards sees the
	 * values.
	 */
	public final void saveToPreferences(SharedPreferences preferences) {
		Collection col = this.settings.values();
		SharedPreferences.Editor editor = preferences.edit();

		for (Iterator iterator = col.iterator(); iterator.hasNext();) {
			Setting setting = (Setting) iterator.next();
			if (setting.isPersistent()) {
				switch (setting.getType()) {
				case Setting.TYPE_STRING:
					editor.putString(setting.getKey(), setting.getValue());
					break;
				case Setting.TYPE_BOOLEAN:
					editor.putBoolean(setting.getKey(), setting.getBoolean());
					break;
				case Setting.TYPE_INT:
					editor.putInt(setting.getKey(), setting.getInt());
				}

			}

		}

		editor.commit();
	}

	/**
	 * Returns true only when the name is registered as a string setting; otherwise nothing
	 * changes. The new value stays in memory until saveSettings writes the file.
	 */
	public final boolean setStringSetting(String name, String value) {
		Setting setting = (Setting) settings.get(name);
		boolean updated = false;
		if (setting != null) {
			if (setting.getType() == Setting.TYPE_STRING) {
				updated = true;
				setting.setValue(value);
			}
		}
		return updated;
	}

	/**
	 * Same rule as setStringSetting, for boolean settings (TYPE_BOOLEAN).
	 */
	public final boolean setBooleanSetting(String name, boolean value) {
		Setting setting = (Setting) settings.get(name);
		boolean updated = false;
		if (setting != null) {
			if (setting.getType() == Setting.TYPE_BOOLEAN) {
				updated = true;
				setting.setValue(value);
			}
		}
		return updated;
	}

	/**
	 * Each line is split at its first '=', so values may themselves contain '='. Lines with no '='
	 * or starting with '=' are skipped, and unknown keys are logged. A missing file loads from the
	 * default shared preferences and writes a new file. Any other error stops reading but keeps
	 * the values already applied.
	 */
	private void readSettingsFile() {
		DataInputStream dataStream = null;
		try {
			try {
				dataStream = new DataInputStream(new BufferedInputStream(this.context.openFileInput(this.fileName)));
				String line;
				while ((line = dataStream.readLine()) != null) {
					int pos = line.indexOf('=');
					if (pos > 0) {
						String key = line.substring(0, pos);
						String value = line.substring(pos + 1);
						
						Setting setting = (Setting) this.settings.get(key);
						if (setting != null) {
							setting.setValue(value);
						} else {
                            Log.w("Unknow setting: " + key);
                        }
					}
				}
			} catch (FileNotFoundException e) {			
				Log.i("Loading settings for shared preferences");
				loadFromPreferences(PreferenceManager.getDefaultSharedPreferences(VippieApplication.getAppContext()));
				writeSettingsFile();
				return;
			} catch (Exception e) {				
				Log.e(e);
				return;
			}
		} finally {
			if (dataStream != null) {
				try {
					dataStream.close();
				} catch (Exception e) {
					Log.e(e);
				}
			}
		}
	}

	/**
	 * Rewrites the whole file in private mode, one key=value line per setting, persistent or
	 * not. A value must not contain a newline, since the reader splits on lines.
	 */
	private void writeSettingsFile() {
		DataOutputStream dataStream = null;
		try {
			try {
				// MODE_PRIVATE replaces the file's previous contents instead of appending.
				dataStream = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE)));
				for (Iterator iterator = this.settings.values().iterator(); iterator.hasNext();) {
					Setting setting = (Setting) iterator.next();
					
					String key = setting.getKey();
					String value = setting.getValue();
					dataStream.writeBytes(key + "=" + value + "\n");
				}
				return;
			} catch (Exception e) {
				Log.e(e);
			}
		} finally {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (Exception e) {
                    Log.e(e);
                }
            }
		}
	}

	/**
	 * Returns the system default ringtone URI as text, or null when none is set.
	 */
	static String getDefaultRingtone(Context context) {
		Uri url = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
		return url == null ? null : url.toString();
	}
	
	/**
	 * The notification tone serves as the default SMS tone.
	 */
	static String getDefaultSmsRingtone(Context context) {
		Uri url = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
		return url == null ? null : url.toString();
	}
}
