package my.cybelix.settings;

import android.net.Uri;

import my.cybelix.service.xmpp.XmppAccount2;

/**
 * Application settings as used by the settings screens and the ringtone preference.
 */
public abstract interface AppSettings extends com.jalvatra.settings.AudioSettings {
	/**
	 * Returns the SettingsEditor that the screens copy into shared preferences and read back on
	 * close.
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

	public abstract XmppAccount2 getXmppService();

	public void resetSettings();

}
