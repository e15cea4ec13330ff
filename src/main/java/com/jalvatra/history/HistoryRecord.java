package com.jalvatra.history;

import java.util.Date;

/** class designed to hold history record data for easy access */
public class HistoryRecord {
	
	/** current id */
	protected Long recordId;
	/** current address */
	protected String address;
	/** record type */
	protected int type;
	/** current status */
	protected int status;
	/** record date */
	protected java.util.Date date;
	/** record duration */
	protected long duration;
	/** tag for binding */
	protected Object tag;
	
	/**
	 * Protected, so records are created only by subclasses or classes in this package, which fill
	 * the fields directly.
	 */
	protected HistoryRecord() {	
	}
	
	public final Long getRecordId() {
		return recordId;
	}

	public final String getAddress() {
		return address;
	}
	
	public final int getType() {
		return type;
	}
	

	public final Date getDate() {
		return this.date;
	}

	public final long getDuration() {
		return duration;
	}

	public final Object getTag() {
		return tag;
	}

	/**
	 * The tag is the only field with a public setter; all record data stays read-only outside the
	 * package.
	 */
	public final void setTag(Object tag) {
		this.tag = tag;
	}
	
	
}
