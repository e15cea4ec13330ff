package my.cybelix.service.xmpp;

import my.cybelix.VippieApplication;

/**
 * The user's XMPP account: its connection and its own presence, taken from the XMPP settings.
 */
public final class XmppAccount {

	private final XmppConnection connection = new XmppConnection();

	public final XmppConnection getConnection() {
		return this.connection;
	}

	/**
	 * The presence chosen in the settings counts only while connected; otherwise the connection
	 * status decides it. The status text is the one set in the settings.
	 */
	public final XmppPresenceMapper getPresenceMapper() {
		XmppAccountSettings settings = VippieApplication.getSettings().getXmppSettings();
		int status = this.connection.getStatus();
		int code = status == XmppConnection.STATUS_CONNECTED ? settings.getPresence()
				: XmppPresenceMapper.mapPresence(status);
		return new XmppPresenceMapper(code, settings.getPresenceStatus());
	}
}
