/*
 * Converts XMPP contacts into items through the ContactItemPool, giving each the stored listener.
 * The array it iterates has no elements, so addContacts leaves the target list unchanged.
 */
package my.cybelix.contacts;

import java.util.List;

import my.cybelix.service.xmpp.XmppContact;

public final class XmppContactLoader implements ContactsLoader {
	private ContactItemPool converter;
	private ContactItemListener source;

	public XmppContactLoader(ContactItemListener source, ContactItemPool converter) {
		this.converter = converter;
		this.source = source;
	}

	@Override
	public final void addContacts(List target) {
		// no XMPP contacts are supplied
		XmppContact[] all = new XmppContact[0];
		for (int i = 0; i < all.length; i++) {
			XmppContact current = all[i];
			target.add(converter.getXmppItem(current, source));
		}
	}
}
