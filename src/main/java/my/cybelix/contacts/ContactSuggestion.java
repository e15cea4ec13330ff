/*
 * Pairs a display name with one contact address for autocomplete. Equality and the hash use only
 * the address, so two suggestions with different names but equal addresses count as the same.
 * toString builds its text once, under a lock with a second null check, and caches it.
 */
package my.cybelix.contacts;

import com.jalvatra.contacts.ContactAddress;
import my.cybelix.util.StringUtils;

public final class ContactSuggestion {
	String displayName;
	ContactAddress number;
	private String cachedText;

	public ContactSuggestion(String displayName, ContactAddress number) {
		this.displayName = displayName;
		this.number = number;
	}

	/**
	 * Gets contact details
	 *
	 * @return contact details
	 */
	public final ContactAddress getNumber() {
		return number;
	}

	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof ContactSuggestion)) {
			return false;
		}
		ContactSuggestion cs = (ContactSuggestion) obj;
		return cs.number.equals(number);
	}

	@Override
	public final int hashCode() {
		return number.hashCode();
	}

	/**
	 * Example: name "Ann" and address "x@y" give "Ann <x@y>". An address already written as
	 * "<x@y>" is not wrapped again. With no name the text starts with a space, and with neither
	 * part it is empty.
	 */
	@Override
	public final String toString() {
		if (cachedText == null) {
			synchronized (this) {
				if (cachedText == null) {
					StringBuilder builder = new StringBuilder();
					// put display name first
					if (!StringUtils.isEmpty(displayName)) {
						builder.append(displayName);
					}

					// put number or sip address
					String address = number.getUri().getAddress();
					if (!StringUtils.isEmpty(address)) {
						builder.append(" ");
						if (!address.startsWith("<")) {
							builder.append("<");
						}
						builder.append(address);
						if (!address.endsWith(">")) {
							builder.append(">");
						}
					}

					cachedText = builder.toString();
				}
			}
		}
		return cachedText;
	}
}
