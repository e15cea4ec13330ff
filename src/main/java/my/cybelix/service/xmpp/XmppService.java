package my.cybelix.service.xmpp;

/**
 * The app's XMPP service: one XMPP account. Reached through XmppServiceHolder.get().
 */
public final class XmppService {

	private final XmppAccount account = new XmppAccount();

	XmppService() {
	}

	public final XmppAccount getAccount() {
		return this.account;
	}
}
