package com.jalvatra.logstorage;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an entry as one line: "yyyy-MM-dd HH:mm:ss.SSS L/tag: message", where L is the level's
 * letter (5 V, 4 D, 3 I, 2 W, 1 E, as the app's logger numbers them).
 */
public class DefaultLogFormatter implements ILogFormatter
{
	private static final String LEVELS = "?EWIDV";

	@Override
	public String format(long timestamp, int level, String tag, String msg)
	{
		char letter = level > 0 && level < LEVELS.length() ? LEVELS.charAt(level) : '?';
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(timestamp));
		return time + " " + letter + "/" + tag + ": " + msg + "\n";
	}
}
