package my.cybelix.service.xmpp;

/**
 * State of the account's connection to its XMPP server. Nothing in the app opens one, so it stays
 * disconnected.
 */
public final class XmppConnection {

	public static final int STATUS_DISCONNECTED = 0;
	public static final int STATUS_CONNECTING = 1;
	public static final int STATUS_CONNECTED = 2;

	private int status = STATUS_DISCONNECTED;

	public final int getStatus() {
		return this.status;
	}
}
