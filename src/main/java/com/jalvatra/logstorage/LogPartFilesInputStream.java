/*
 * read pulls bytes from the current part's FileInputStream; when that part runs dry, openNext
 * closes it and moves mNext on to the next part that still exists. The cursor only moves forward,
 * and close puts it past the end, so later reads return -1.
 */
package com.jalvatra.logstorage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the given log parts one after another as one stream. A part is opened when the stream
 * reaches it; a part deleted by then is skipped.
 */
public class LogPartFilesInputStream extends InputStream
{
	private final LogPartFile[] mParts;
	private int mNext;
	private InputStream mCurrent;

	public LogPartFilesInputStream(LogPartFile[] parts) throws LogException
	{
		if (parts == null)
		{
			throw new LogException("No log parts");
		}
		mParts = parts;
	}

	private boolean openNext() throws IOException
	{
		closeCurrent();
		while (mNext < mParts.length)
		{
			LogPartFile part = mParts[mNext++];
			if (part.getFile().exists())
			{
				mCurrent = new FileInputStream(part.getFile());
				return true;
			}
		}
		return false;
	}

	@Override
	public int read() throws IOException
	{
		byte[] one = new byte[1];
		int n = read(one, 0, 1);
		// Masking keeps a 0xFF byte at 255 so it is not mistaken for the -1 end marker.
		return n < 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (len == 0)
		{
			return 0;
		}
		// A part that yields zero or fewer bytes counts as finished, so empty parts are passed
		// over.
		while (mCurrent != null || openNext())
		{
			int n = mCurrent.read(b, off, len);
			if (n > 0)
			{
				return n;
			}
			if (!openNext())
			{
				break;
			}
		}
		return -1;
	}

	private void closeCurrent() throws IOException
	{
		if (mCurrent != null)
		{
			mCurrent.close();
			mCurrent = null;
		}
	}

	@Override
	public void close() throws IOException
	{
		closeCurrent();
		mNext = mParts.length;
	}
}
