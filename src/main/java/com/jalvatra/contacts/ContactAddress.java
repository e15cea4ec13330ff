/*
 * Wraps one contact address as an int type code plus a parsed Uri. The type chooses how the raw
 * string is parsed, equality needs both type and URI to match, and hashing uses the URI alone.
 */
package com.jalvatra.contacts;

import com.jalvatra.util.Uri;

import my.cybelix.service.xmpp.XmppUri;
import my.cybelix.sip.TelUri;
import my.cybelix.util.PhoneNumberFormatter;

public final class ContactAddress {
	int type;
	Uri uri;
	
	ContactAddress(String address, int type) {
	  Uri u;
	  switch (type) {
	  case 1: {
	    u = Uri.parse(address);
	    break;
	  }
	  case 7: {
	    u = XmppUri.parseAddress(address);
	    break;
	  }
	  // Every type other than 1 and 7 is normalized as a phone number and wrapped in a TelUri.
	  default: {
	    u = new TelUri(PhoneNumberFormatter.normalizePhoneNumber(address));
	  }
	  }
    this.uri = u;
		this.type = type;
	}
	/**
	 * A URI with scheme "sip" gets type 1, the type Contact.getSipUri looks for; any other scheme
	 * gets -1.
	 */
	public ContactAddress(Uri uri) {
		this(uri, "sip".equals(uri.getScheme())? 1 : -1);
  }
	private ContactAddress(Uri address, int type) {
		this.uri = address;
		this.type = type;
  }
	public final int getType() {
		return type;
	}
	
	public final Uri getUri() {
		return uri;
	}
	
	@Override
	public final boolean equals(Object o) {
		if (o instanceof ContactAddress) {
			if (o == this)
				return true;
			final ContactAddress addr = (ContactAddress)o;
			return addr.type == type && addr.uri.equals(uri);
		}
		
		return false;
	}
	
	@Override
	public final int hashCode() {
		return uri.hashCode();
	}
}
