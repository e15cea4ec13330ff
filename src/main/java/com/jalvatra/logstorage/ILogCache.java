package com.jalvatra.logstorage;

/**
 * Collects log entries in memory and hands them to its listener in batches.
 */
public interface ILogCache
{
	public void setListener(ICacheListener listener);

	public void add(long timestamp, int level, String tag, String msg);

	/** Hands the entries collected so far to the listener, if there are any. */
	public void flush();
}
