package com.jalvatra.logstorage;

/**
 * <p>Temporary log storage for an application session. Aggregates tasks 
 * that relate to the log from asynchronous caller threads in a synchronous 
 * working thread.</p>
 * 
 *
 */
public interface ILogStorage
{
	
	/**
	 * <p>Add a log entry.</p>
	 * 
	 * @param timestamp Time when the log event happened
	 * @param level Native log level
	 * @param tag Native log entry tag
	 * @param msg Log entry text
	 */
	public void addEntry(long timestamp, int level, String tag, String msg);
	
	/**
	 * 
	 * @param formatter Entry formatter
	 */
	public void setEntryFormatter(ILogFormatter formatter);	
	
	/**
	 * <p>Provide 'handler' with a log input stream.</p>
	 * 
	 * <p>NOTE: Closing the input stream is the responsibility of the handler.</p>
	 * 
	 * @param handler Handler that will deal with the log
	 */
	public void requestLogInputStream(ILogInputStreamHandler handler);
	
	/**
	 * <p>Cleanup internal data.</p>
	 * 
	 * @param delay Cleanup delay milliseconds
	 */
	public void close(int delay);
	
	/** Forces log cache to flush to disk. */
	public void flush();
	
	/**
	 * Current log size.
	 * @return Bytes
	 */
	public long getLogSize();
	
	/**
	 * Set log size policy.
	 */
	public void setLogCleanup(long triggerSize, long afterCleanupSize);
	
}
