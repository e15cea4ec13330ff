/*
 * Checks which files count as log parts: existing regular files whose name is a millisecond time.
 * Parts built from those files sort by that time.
 */
package com.jalvatra.logstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogPartFileTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void onlyMillisecondNamedFilesArePartsAndTheyOrderByTime() throws Exception {
		// 1000 is newer than 999 although "1000" sorts before "999" as text, so the sort must
		// compare the numbers.
		File newer = dir.newFile("1000");
		File older = dir.newFile("999");
		assertTrue(LogPartFile.isLogPartFile(older));
		assertFalse(LogPartFile.isLogPartFile(dir.newFile("app_log.txt")));
		// A name made only of digits can still be refused, as this nineteen-digit one is.
		assertFalse(LogPartFile.isLogPartFile(dir.newFile("1234567890123456789")));
		assertFalse(LogPartFile.isLogPartFile(dir.newFolder("12345")));
		// A file that does not exist is not a part, even with a numeric name.
		assertFalse(LogPartFile.isLogPartFile(new File(dir.getRoot(), "777")));
		try {
			// The constructor throws LogException for a file that is not named by a time.
			new LogPartFile(new File(dir.getRoot(), "sys_log.txt"));
			fail("a part must be named by its time");
		} catch (LogException expected) {
		}
		LogPartFile[] parts = {new LogPartFile(newer), new LogPartFile(older)};
		Arrays.sort(parts);
		assertEquals(older, parts[0].getFile());
	}
}
