package com.jalvatra.logstorage;

/**
 * Told when a log cache hands over a batch of entries.
 */
public interface ICacheListener
{
	public void onCacheFlushed(ILogCache cache, LogEntriesCollection entries);
}
