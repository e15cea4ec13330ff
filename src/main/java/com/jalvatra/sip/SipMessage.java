package com.jalvatra.sip;

import com.jalvatra.util.Uri;

import java.util.Date;

/**
 * A SIP MESSAGE: content type, the remote address (recipient when sending, sender when received),
 * the message id, extra headers ("Name: value"), the body and its date.
 */
public class SipMessage {
	private final String contentType;
	private final Uri uri;
	private final String id;
	private final String[] headers;
	private final String body;
	private final Date date;

	/**
	 * A null date means now.
	 */
	public SipMessage(String contentType, Uri uri, String id, String[] headers, String body, Date date) {
		this.contentType = contentType;
		this.uri = uri;
		this.id = id;
		this.headers = headers != null ? headers : new String[0];
		this.body = body;
		this.date = date != null ? date : new Date();
	}

	public SipMessage(String contentType, Uri uri, String id, String body) {
		this(contentType, uri, id, null, body, null);
	}

	public final String getContentType() {
		return contentType;
	}

	public final Uri getUri() {
		return uri;
	}

	public final String getId() {
		return id;
	}

	public final String[] getHeaders() {
		return headers;
	}

	public final String getBody() {
		return body;
	}

	public final Date getDate() {
		return date;
	}

	@Override
	public String toString() {
		return String.format("SipMessage uri: %s id: %s content-type: %s", uri, id, contentType);
	}
}
