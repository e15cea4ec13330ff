package com.jalvatra.logstorage;

/**
 * Turns one log entry into the text written to a log part file.
 */
public interface ILogFormatter
{
	public String format(long timestamp, int level, String tag, String msg);
}
