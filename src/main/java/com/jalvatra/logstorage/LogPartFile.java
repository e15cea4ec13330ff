package com.jalvatra.logstorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * One part of the log on disk: a file named after the time of its creation in milliseconds.
 * Parts order by that time, oldest first.
 */
public class LogPartFile implements Comparable<LogPartFile>
{
	private final File mFile;
	private final long mCreated;

	public LogPartFile(File file) throws LogException
	{
		if (!isLogPartFileName(file.getName()))
		{
			throw new LogException("Not a log part file name: " + file);
		}
		mFile = file;
		mCreated = Long.parseLong(file.getName());
	}

	/** An existing plain file whose name is a time in milliseconds. */
	public static boolean isLogPartFile(File file)
	{
		return file.isFile() && isLogPartFileName(file.getName());
	}

	private static boolean isLogPartFileName(String name)
	{
		return name.length() > 0 && name.length() < 19 && name.matches("[0-9]+");
	}

	/** Appends the entries, each formatted by the formatter. */
	public void write(LogEntriesCollection entries, ILogFormatter formatter) throws LogException
	{
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(mFile, true), StandardCharsets.UTF_8))
		{
			for (LogEntriesCollection.Entry e : entries)
			{
				writer.write(formatter.format(e.timestamp, e.level, e.tag, e.msg));
			}
		}
		catch (IOException e)
		{
			throw new LogException("Could not write log part file " + mFile, e);
		}
	}

	public File getFile()
	{
		return mFile;
	}

	public long size()
	{
		return mFile.length();
	}

	public void delete()
	{
		mFile.delete();
	}

	@Override
	public int compareTo(LogPartFile other)
	{
		return Long.compare(mCreated, other.mCreated);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof LogPartFile && ((LogPartFile) o).mCreated == mCreated;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(mCreated);
	}

	@Override
	public String toString()
	{
		return mFile.getPath();
	}
}
