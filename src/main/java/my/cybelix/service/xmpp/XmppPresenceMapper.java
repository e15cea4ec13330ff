package my.cybelix.service.xmpp;

import my.cybelix.R;

/**
 * An XMPP presence as the app shows it: a presence code and a status text. Codes: -1 unknown,
 * 1 free to chat, 2 available, 3 away, 4 extended away, 5 do not disturb, 7 offline (the codes of
 * the "settings_key_xmpp_presence" setting, whose default 2 is available).
 */
public final class XmppPresenceMapper {

	private final int presenceCode;
	private final String statusText;

	XmppPresenceMapper(final int presenceCode, final String statusText) {
		this.presenceCode = presenceCode;
		this.statusText = statusText;
	}

	public final int getPresenceCode() {
		return this.presenceCode;
	}

	public final String getStatusText() {
		return this.statusText;
	}

	/**
	 * The presence a connection status stands for: an authenticated connection is available, one
	 * being set up is not known yet, and a closed one is offline.
	 */
	public static int mapPresence(final int connectionStatus) {
		switch (connectionStatus) {
		case XmppConnection.STATUS_CONNECTED:
			return 2;
		case XmppConnection.STATUS_CONNECTING:
			return -1;
		default:
			return 7;
		}
	}

	public static int getPresenceIconRes(final int presenceCode) {
		switch (presenceCode) {
		case 1:
		case 2:
			return R.drawable.ic_presence_available;
		case 3:
		case 4:
			return R.drawable.ic_presence_away;
		case 5:
			return R.drawable.ic_presence_busy;
		case 7:
			return R.drawable.ic_presence_offline;
		default:
			return R.drawable.ic_presence_unknown;
		}
	}
}
