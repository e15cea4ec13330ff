package com.jalvatra.logstorage;

/**
 * A log storage failure: the work directory, a part file or the log stream could not be used.
 */
public class LogException extends Exception
{
	public LogException(String message)
	{
		super(message);
	}

	public LogException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
