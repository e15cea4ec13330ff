/*
 * Holds one presence value that only subclasses can change: a status code and its note, which the
 * UI reads back as a code, a text and a presence icon.
 */
package com.jalvatra.sip;

import my.cybelix.R;

/**
 * Presence of one SIP address: a status code and the note that came with it.
 */
public class PresenceStatus {
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_ONLINE = 1;
	public static final int STATUS_AWAY = 2;
	public static final int STATUS_OFFLINE = 3;

	/**
	 * Starts at STATUS_UNKNOWN, so a new status shows the unknown icon until setStatus runs.
	 */
	private int status = STATUS_UNKNOWN;
	private String statusText;

	protected PresenceStatus() {
	}

	public final int getStatus() {
		return status;
	}

	public final String getStatusText() {
		return statusText;
	}

	/**
	 * Sets the code and the note together. The code is not checked, so a value such as 7 is kept
	 * and falls to the unknown icon.
	 */
	protected final void setStatus(int status, String statusText) {
		this.status = status;
		this.statusText = statusText;
	}

	public final int getIconResource() {
		switch (status) {
		case STATUS_ONLINE:
			return R.drawable.ic_presence_available;
		case STATUS_AWAY:
			return R.drawable.ic_presence_away;
		case STATUS_OFFLINE:
			return R.drawable.ic_presence_offline;
		default:
			return R.drawable.ic_presence_unknown;
		}
	}

	@Override
	public String toString() {
		return String.format("status: %d text: %s", status, statusText);
	}
}
