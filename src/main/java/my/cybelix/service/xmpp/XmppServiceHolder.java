package my.cybelix.service.xmpp;

/**
 * Holds the single XmppService, made on first use.
 */
public final class XmppServiceHolder {

	private static XmppService service;

	private XmppServiceHolder() {
	}

	public static synchronized XmppService get() {
		if (service == null) {
			service = new XmppService();
		}
		return service;
	}
}
