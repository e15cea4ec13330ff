/*
 * An XmppBaseListener subclass that only keeps a DialerActivity reference and declares no methods
 * of its own.
 */
package my.cybelix.dialer;

import my.cybelix.service.xmpp.XmppBaseListener;

final class DialerXmppAdapter extends XmppBaseListener {
	
	final DialerActivity activity;

	private DialerXmppAdapter(DialerActivity activity) {
		super();
		this.activity = activity;
	}

	DialerXmppAdapter(DialerActivity activity, byte b) {
		this(activity);
	}
}
