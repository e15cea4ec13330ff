package com.jalvatra.logstorage;

/**
 * Keeps up to flushCount entries in memory; the entry that fills the batch, or a flush, hands the
 * batch to the listener and starts a new one.
 */
public class LogCache implements ILogCache
{
	private final int mFlushCount;
	private LogEntriesCollection mEntries = new LogEntriesCollection();
	private ICacheListener mListener;

	public LogCache(int flushCount)
	{
		mFlushCount = flushCount;
	}

	@Override
	public synchronized void setListener(ICacheListener listener)
	{
		mListener = listener;
	}

	@Override
	public synchronized void add(long timestamp, int level, String tag, String msg)
	{
		mEntries.add(timestamp, level, tag, msg);
		if (mEntries.size() >= mFlushCount)
		{
			flush();
		}
	}

	@Override
	public synchronized void flush()
	{
		if (mEntries.size() == 0)
		{
			return;
		}
		LogEntriesCollection batch = mEntries;
		mEntries = new LogEntriesCollection();
		if (mListener != null)
		{
			mListener.onCacheFlushed(this, batch);
		}
	}
}
