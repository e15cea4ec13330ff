package com.jalvatra.sip;

import com.jalvatra.util.Uri;
import com.jalvatra.util.UriParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parser Uri.parse tries after the tel: one: it takes SIP addresses, that is sip:user@host,
 * sips:user@host, "Name" <sip:user@host;params> and a bare user@host, and gives a SipUri; other
 * text gives null.
 */
public final class TelUriParser extends UriParser {

	private static final Pattern SIP_ADDRESS = Pattern.compile(
			"^\\s*(?:\"([^\"]*)\"\\s*|([^<\"]*?)\\s*)?<?(?:sips?:)?([^@<>;:\\s]+)@([^<>;\\s]+)((?:;[^<>\\s]*)?)>?\\s*$");

	@Override
	public final Uri parse(String address) {
		return parseSipUri(address);
	}

	static SipUri parseSipUri(String address) {
		final Matcher m = SIP_ADDRESS.matcher(address);
		if (!m.matches()) {
			return null;
		}
		final String displayName = m.group(1) != null ? m.group(1) : m.group(2);
		final SipUri uri = new SipUri(m.group(3), m.group(4), m.group(5));
		if (displayName != null && displayName.length() > 0) {
			uri.setDisplayName(displayName);
		}
		return uri;
	}
}
