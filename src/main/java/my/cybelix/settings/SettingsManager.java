package my.cybelix.settings;

import android.content.Context;
import android.net.Uri;

import com.jalvatra.pjsipwrapper.DeviceConfigs;
import com.jalvatra.settings.IntPair;
import com.jalvatra.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import my.cybelix.VippieApplication;
import my.cybelix.service.xmpp.XmppAccountSettings;
import my.cybelix.session.profile.Profile;
import my.cybelix.session.settings.Settings;
import my.cybelix.util.StringUtils;

/**
 * The application's settings: one instance over the SettingsEditor's private settings file. Every
 * getter reads the editor's current value; every setter stores the value and rewrites the file.
 * resetInstance drops the instance, so the next getInstance reads the file again. It is also the
 * session's profile and callback settings (SessionStore).
 */
public final class SettingsManager implements AppSettings, Profile, Settings {

	static final String SETTINGS_FILE = "settings";

	/** STUN server used by NAT traversal mode 1. */
	static final String DEFAULT_STUN_SERVER = "stun.voip.example";

	/** Video sizes by the settings_key_video_res index: QCIF, QVGA, CIF, VGA. */
	private static final int[][] VIDEO_SIZES = { { 176, 144 }, { 320, 240 }, { 352, 288 }, { 640, 480 } };

	private static SettingsManager instance;

	private final Context context;
	private final SettingsEditor editor;

	private SettingsManager(Context context) {
		this.context = context;
		this.editor = new SettingsEditor(context, SETTINGS_FILE);
	}

	public static synchronized SettingsManager getInstance() {
		if (instance == null) {
			instance = new SettingsManager(VippieApplication.getAppContext());
		}
		return instance;
	}

	/**
	 * The next getInstance builds a new instance from the settings file.
	 */
	public static synchronized void resetInstance() {
		instance = null;
	}

	private String getString(String key) {
		return this.editor.getSetting(key).getValue();
	}

	private int getInt(String key) {
		return this.editor.getSetting(key).getInt();
	}

	private boolean getBoolean(String key) {
		return this.editor.getSetting(key).getBoolean();
	}

	private void store(String key, String value) {
		this.editor.getSetting(key).setValue(value);
		this.editor.saveSettings();
	}

	private void store(String key, boolean value) {
		this.editor.getSetting(key).setValue(value);
		this.editor.saveSettings();
	}

	// AppSettings

	public final SettingsEditor getSettings() {
		return this.editor;
	}

	public final boolean isRegistered() {
		return getBoolean("settings_key_was_registered");
	}

	public final String getUserName() {
		return getString("settings_key_user_name");
	}

	public final String getPassword() {
		return getString("settings_key_password");
	}

	public final String getAuthUser() {
		return getString("settings_key_auth_user_name");
	}

	/**
	 * The login screen is skipped when the account was registered before and auto start is on.
	 */
	public final boolean isAutoLogin() {
		return isRegistered() && isAutoRegister();
	}

	public final boolean isAutoRegister() {
		return getBoolean("settings_key_service_auto_start");
	}

	public final void setAutoStart(boolean enabled) {
		store("settings_key_service_auto_start", enabled);
	}

	public final void setRingtone(Uri tone) {
		store("settings_key_ringtone", tone == null ? null : tone.toString());
	}

	public final void setSmsRingtone(Uri tone) {
		store("settings_sms_key_ringtone", tone == null ? null : tone.toString());
	}

	public final Uri getRingtone() {
		String tone = getString("settings_key_ringtone");
		return StringUtils.isEmpty(tone) ? null : Uri.parse(tone);
	}

	public final Uri getSmsRingtone() {
		String tone = getString("settings_sms_key_ringtone");
		return StringUtils.isEmpty(tone) ? null : Uri.parse(tone);
	}

	public final void setDisplayName(String displayName) {
		store("settings_key_display_name", displayName);
	}

	public final boolean isVibrationEnabled() {
		return getBoolean("settings_key_vibration");
	}

	public final boolean isKeyTonesEnabled() {
		return getBoolean("settings_key_keytones");
	}

	public final boolean isBluetoothEnabled() {
		return getBoolean("settings_key_bluetooth");
	}

	public final XmppAccountSettings getXmppSettings() {
		return new XmppAccountSettings(this.editor);
	}

	/**
	 * Ends the first run: the emergency calls agreement and the introduction are not shown again.
	 */
	public final void resetSettings() {
		store("settings_key_first_run", false);
	}

	public final boolean shouldShowEmergencyAgreement() {
		return getBoolean("settings_key_first_run");
	}

	/** The SIP domain of the account. */
	public final String getDomain() {
		return getServerAddress();
	}

	/** The phone-context added to local tel numbers: the account's domain. */
	public final String getPhoneContext() {
		return getDomain();
	}

	public final void setTransport(int transport) {
		store("settings_key_transport", SettingsEditor.formatTransport(transport));
	}

	public final String getOutboundProxy() {
		return getString("settings_key_outbound_proxy");
	}

	/** NAT traversal mode: 1 uses the built-in STUN server, 2 the one the user entered. */
	public final int getStunMode() {
		return getInt("settings_key_nat_traversal");
	}

	public final String getStunServer() {
		return getString("settings_key_stun_server");
	}

	public final String getCustomStunServer() {
		return DEFAULT_STUN_SERVER;
	}

	/** The SIP presence chosen in the settings, to be published. */
	public final int applyPresence() {
		return getInt("settings_key_sip_presence");
	}

	/** The SIP presence note chosen in the settings, to be published. */
	public final String applyPresenceStatus() {
		return getString("settings_key_sip_presence_status");
	}

	/** The account id shown in collected logs: the user name, null when none is set. */
	public final String getAccountId() {
		String user = getUserName();
		return StringUtils.isEmpty(user) ? null : user;
	}

	public final String getSavedSender() {
		return getString("settings_key_log_sender_email");
	}

	public final void setSavedSender(String sender) {
		store("settings_key_log_sender_email", sender);
	}

	public final String getVoiceNumber() {
		return getString("settings_key_voice");
	}

	public final com.jalvatra.sip.CallOptions getCallOptions() {
		return new com.jalvatra.sip.CallOptions(isVideoEnabled());
	}

	public final boolean isNativeCallLogEnabled() {
		return getBoolean("settings_key_native_calllog");
	}

	/** The message type: 1 sends CPIM-wrapped messages. */
	public final int getMessageFormat() {
		return getInt("settings_key_message_type");
	}

	// AudioSettings

	/** OpenSL audio is decided by the device's audio configuration. */
	public final boolean isOpenSlEnabled() {
		return DeviceConfigs.getConfig().isOpenSlEnabled();
	}

	/** Video is on when any video codec is enabled. */
	public final boolean isVideoEnabled() {
		return getBoolean("settings_key_H264_90000") || getBoolean("settings_key_H263_1998_90000")
				|| getBoolean("settings_key_H263_90000");
	}

	/** The default call type: 0 places calls over SIP. */
	public final int getCodecPriority() {
		return getInt("settings_key_default_call");
	}

	/** Recording is mono unless the device's audio configuration uses stereo input. */
	public final boolean isMonoRecording() {
		return DeviceConfigs.getConfig().getChannelMask() != android.media.AudioFormat.CHANNEL_IN_STEREO;
	}

	/** Video width and height for the chosen resolution. */
	public final IntPair getMediaRange() {
		int index = getInt("settings_key_video_res");
		if (index < 0 || index >= VIDEO_SIZES.length) {
			index = 2;
		}
		return new IntPair(VIDEO_SIZES[index][0], VIDEO_SIZES[index][1]);
	}

	/** The account can be used when it has a user name and a password. */
	public final boolean isEnabled() {
		return !StringUtils.isEmpty(getUserName()) && !StringUtils.isEmpty(getPassword());
	}

	public final String getServerAddress() {
		return getString("settings_key_sip_server");
	}

	/** The video frame rate; the camera preview starts the video session with it. */
	public final int getPort() {
		return getInt("settings_key_video_fps");
	}

	public final String getDisplayName() {
		return getString("settings_key_display_name");
	}

	public final void setAudioMode(int mode) {
		DeviceConfigs.getConfig().setAudioMode(mode);
	}

	/** The host the account registers at. */
	public final String getProxyAddress() {
		return getServerAddress();
	}

	/** The account's address, e.g. "sip:alice@voip.example". */
	public final String getUri() {
		return String.format("sip:%s@%s", getUserName(), getDomain());
	}

	/** The contact address: the account's address with its SIP port. */
	public final String getContact() {
		return String.format("sip:%s@%s:%d", getUserName(), getDomain(), getSipPort());
	}

	/** The folder logs are written to, e.g. "/x/cache/logs". */
	public final String getLogPath() {
		return new File(this.context.getCacheDir(), "logs").getAbsolutePath();
	}

	/** Calls held at once: the current call and one on hold. */
	public final int getMaxCalls() {
		return 2;
	}

	/** Registration expiry in seconds. */
	public final int getTimeout() {
		return 300;
	}

	public final int getSipPort() {
		return getInt("settings_key_sip_port");
	}

	/** First local RTP port. */
	public final int getRtpPort() {
		return 4000;
	}

	/** 1 TCP, 0 UDP, 2 TLS; stored as "01", "0" or "2". */
	public final int getTransport() {
		return getInt("settings_key_transport");
	}

	public final String getRealm() {
		return getString("settings_key_realm");
	}

	/** The sample rate the device's audio configuration chose. */
	public final int getSampleRate() {
		return DeviceConfigs.getConfig().chooseSampleRate();
	}

	/** The video bit rate; the camera preview starts the video session with it. */
	public final int getAudioFocus() {
		return getInt("settings_key_video_bps");
	}

	/** The first enabled audio codec, by the settings' order of preference. */
	public final String getCodecName() {
		String[] codecs = { "G729", "G722_16000", "PCMU_8000", "PCMA_8000", "GSM_8000", "speex_16000", "speex_8000",
				"iLBC_8000" };
		for (int i = 0; i < codecs.length; i++) {
			if (getBoolean("settings_key_" + codecs[i])) {
				return codecs[i];
			}
		}
		return null;
	}

	/**
	 * The serial check. The app holds no way to verify a serial, so every serial is refused.
	 */
	public final boolean activate(String serial) throws IOException {
		return false;
	}

	/**
	 * Reads key=value lines from the file at configPath into the known settings and stores them.
	 * Returns false when the file holds no known setting.
	 */
	public final boolean loadConfig(String configPath) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(configPath));
		boolean loaded = false;
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int pos = line.indexOf('=');
				if (pos > 0 && this.editor.getSetting(line.substring(0, pos)) != null) {
					this.editor.getSetting(line.substring(0, pos)).setValue(line.substring(pos + 1));
					loaded = true;
				}
			}
		} finally {
			reader.close();
		}
		if (loaded) {
			this.editor.saveSettings();
		}
		Log.d("SettingsManager loadConfig " + configPath + " loaded: " + loaded);
		return loaded;
	}
}
