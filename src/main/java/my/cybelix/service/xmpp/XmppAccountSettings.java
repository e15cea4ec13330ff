package my.cybelix.service.xmpp;

import my.cybelix.settings.SettingsEditor;

/**
 * The XMPP account settings as stored by the SettingsEditor: the presence the user chose and its
 * status text.
 */
public final class XmppAccountSettings {

	private final int presence;
	private final String presenceStatus;

	public XmppAccountSettings(final SettingsEditor settings) {
		this.presence = settings.getSetting("settings_key_xmpp_presence").getInt();
		this.presenceStatus = settings.getSetting("settings_key_xmpp_presence_status").getValue();
	}

	public final int getPresence() {
		return this.presence;
	}

	public final String getPresenceStatus() {
		return this.presenceStatus;
	}
}
