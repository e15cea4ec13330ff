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
	public void add(long timestamp, int level, String tag, String msg)
	{
		synchronized (this)
		{
			mEntries.add(timestamp, level, tag, msg);
			if (mEntries.size() < mFlushCount)
			{
				return;
			}
		}
		flush();
	}

	/**
	 * The listener is called after the lock is released: it takes the storage's lock, whose holder
	 * may be logging into this cache.
	 */
	@Override
	public void flush()
	{
		LogEntriesCollection batch;
		ICacheListener listener;
		synchronized (this)
		{
			if (mEntries.size() == 0)
			{
				return;
			}
			batch = mEntries;
			mEntries = new LogEntriesCollection();
			listener = mListener;
		}
		if (listener != null)
		{
			listener.onCacheFlushed(this, batch);
		}
	}
}
