package com.jalvatra.logstorage;

import java.io.InputStream;

/**
 * Receives the stream over a storage's log, or the error that kept it from being opened.
 */
public interface ILogInputStreamHandler
{
	/** The handler owns the stream and must close it. */
	public void onLogInputStream(ILogStorage storage, InputStream inputStream);

	public void onLogInputStreamException(ILogStorage storage, Exception exception);
}
