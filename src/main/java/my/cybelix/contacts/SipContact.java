/*
 * Contact the repository builds when no stored contact matches a SIP address, with package-only
 * setters for id, name and number.
 */
package my.cybelix.contacts;

import com.jalvatra.contacts.Contact;

public final class SipContact extends Contact {

	private String number;

	SipContact() {}

	final void setId(long id) {
		this.id = id;
	}

	final void setNumber(String number) {
		this.number = number;
	}

	final void setName(String name) {
		this.name = name;
	}

	/**
	 * Adds sipLogin as one entry; getContactBySipLogin passes 1 for a login matched by number and
	 * -1 otherwise.
	 */
	static void populate(SipContact sipContact, String sipLogin, int entryType) {
		sipContact.addEntry(sipLogin, entryType);
	}
}
