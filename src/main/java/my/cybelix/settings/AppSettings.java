/*
 * Declares the application settings used across the app: account credentials, SIP server and
 * transport, STUN, presence, ringtones, the XMPP account and call options, on top of the audio
 * settings it inherits. getSettings returns the SettingsEditor. The settings screens use that
 * editor to copy values into shared preferences, then copy them back and write them to the
 * settings file.
 */
package my.cybelix.settings;

import android.net.Uri;

import my.cybelix.service.xmpp.XmppAccountSettings;

public abstract interface AppSettings extends com.jalvatra.settings.AudioSettings {
	/**
	 * The settings screens call saveToPreferences on this editor before inflating their layout.
	 * When they close, they call loadFromPreferences and then saveSettings.
	 */
	public abstract SettingsEditor getSettings();

	public abstract boolean isRegistered();

	public abstract String getUserName();

	public abstract String getPassword();

	public abstract boolean isAutoLogin();

	public abstract void setAutoStart(boolean enabled);

	public abstract void setRingtone(Uri tone);

	public abstract void setSmsRingtone(Uri tone);

	public abstract void setDisplayName(String displayName);

	public abstract boolean isVibrationEnabled();

	public abstract Uri getRingtone();

	public abstract Uri getSmsRingtone();

	public abstract XmppAccountSettings getXmppSettings();

	public void resetSettings();

	public abstract String getAuthUser();

	public abstract boolean isAutoRegister();

	public abstract boolean isKeyTonesEnabled();

	public abstract boolean isBluetoothEnabled();

	public abstract boolean shouldShowEmergencyAgreement();

	public abstract String getDomain();

	public abstract String getPhoneContext();

	/**
	 * SettingsActivity calls this with the parsed transport number as soon as the transport
	 * preference changes. The getTransport it later reads to reselect the list entry is not
	 * declared here, so it is inherited.
	 */
	public abstract void setTransport(int transport);

	public abstract String getOutboundProxy();

	public abstract int getStunMode();

	public abstract String getStunServer();

	public abstract String getCustomStunServer();

	/**
	 * SettingsActivity calls this and applyPresenceStatus on close after a presence key changed,
	 * and it ignores the results of both calls.
	 */
	public abstract int applyPresence();

	public abstract String applyPresenceStatus();

	public abstract String getAccountId();

	public abstract String getSavedSender();

	public abstract void setSavedSender(String sender);

	public abstract String getVoiceNumber();

	public abstract boolean isNativeCallLogEnabled();

	/** The options a new call takes from the settings. */
	public abstract com.jalvatra.sip.CallOptions getCallOptions();

	public abstract int getMessageFormat();

}
