/*
 * LogCache fills one of these through add and swaps in a fresh one on each flush;
 * LogPartFile.write then walks the entries in insertion order and formats each only at write time.
 */
package com.jalvatra.logstorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A batch of unformatted log entries, in the order they were added.
 */
public class LogEntriesCollection implements Iterable<LogEntriesCollection.Entry>
{
	public static final class Entry
	{
		public final long timestamp;
		public final int level;
		public final String tag;
		public final String msg;

		Entry(long timestamp, int level, String tag, String msg)
		{
			this.timestamp = timestamp;
			this.level = level;
			this.tag = tag;
			this.msg = msg;
		}
	}

	private final List<Entry> mEntries = new ArrayList<Entry>();

	public void add(long timestamp, int level, String tag, String msg)
	{
		mEntries.add(new Entry(timestamp, level, tag, msg));
	}

	public int size()
	{
		return mEntries.size();
	}

	@Override
	public Iterator<Entry> iterator()
	{
		// Returns the list's own iterator, so the batch must not grow while it is being written.
		return mEntries.iterator();
	}
}
