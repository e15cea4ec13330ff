package com.jalvatra.sip;

import com.jalvatra.util.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wraps a text in a Message/CPIM body (RFC 3862): From, To and DateTime headers, a blank line,
 * the content headers, a blank line and the text.
 */
public final class CpimMessageBuilder {

	public final SipMessage build(Uri to, Uri from, Date date, String text) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		final StringBuilder body = new StringBuilder();
		if (from != null) {
			body.append("From: <").append(from.getUri()).append(">\r\n");
		}
		body.append("To: <").append(to.getUri()).append(">\r\n");
		body.append("DateTime: ").append(format.format(date)).append("\r\n");
		body.append("\r\n");
		body.append("Content-Type: text/plain;charset=UTF-8\r\n");
		body.append("\r\n");
		body.append(text);
		return new SipMessage("message/cpim", to, null, null, body.toString(), date);
	}
}
