/*
 * Tests FileLogStorage end to end over a temporary directory. Entries go into an in-memory cache,
 * flush writes them out as time-named part files, and readLog reads everything back through the
 * asynchronous requestLogInputStream callback. The tests check ordering, the automatic flush when
 * the cache fills, size-bounded deletion of the oldest parts, refusal of a non-directory path, and
 * that threads logging through a StorageLogger wired back into the same storage finish in time.
 */
package com.jalvatra.logstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.jalvatra.util.Log;

import my.cybelix.util.StorageLogger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileLogStorageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Reads the whole log through requestLogInputStream, as LogCollector does. */
	private static String readLog(FileLogStorage storage) throws Exception {
		// Either callback releases the latch, so a failed request returns what was copied
		// (possibly nothing) instead of hanging, and the 10-second await fails the test only if no
		// callback comes at all.
		final CountDownLatch done = new CountDownLatch(1);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		storage.requestLogInputStream(new ILogInputStreamHandler() {
			@Override
			public void onLogInputStream(ILogStorage s, InputStream in) {
				// The storage hands over the stream and the handler closes it once the copy ends,
				// whether or not the copy succeeded.
				try (InputStream stream = in) {
					stream.transferTo(out);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				done.countDown();
			}

			@Override
			public void onLogInputStreamException(ILogStorage s, Exception e) {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Counts only the files LogPartFile accepts as parts, so any other file in the directory is
	 * ignored.
	 */
	private static int partCount(File dir) {
		int n = 0;
		for (File f : dir.listFiles()) {
			if (LogPartFile.isLogPartFile(f)) n++;
		}
		return n;
	}

	@Test
	public void entriesAreWrittenToPartsAndReadBackInOrder() throws Exception {
		File dir = new File(tmp.getRoot(), "logs");
		FileLogStorage storage = new FileLogStorage(dir.getPath());
		storage.addEntry(1000L, 4, "Vippie", "first");
		storage.flush();
		// Parts are named by their millisecond time, so the pause gives the second flush a later
		// name and a second part, which partCount then checks.
		Thread.sleep(5);
		storage.addEntry(2000L, 1, "Vippie", "second");
		storage.flush();

		String log = readLog(storage);
		assertTrue(log, log.indexOf("D/Vippie: first") >= 0);
		// Level 4 is written as D and level 1 as E, and the second entry must come after the
		// first.
		assertTrue(log, log.indexOf("E/Vippie: second") > log.indexOf("first"));
		assertEquals(2, partCount(dir));
		// getLogSize must match the byte count actually read back.
		assertEquals(storage.getLogSize(), log.getBytes(StandardCharsets.UTF_8).length);

		// A new storage over the same directory takes the existing parts.
		assertEquals(log, readLog(new FileLogStorage(dir.getPath())));
	}

	@Test
	public void cacheFlushesByItselfOnceFull() throws Exception {
		FileLogStorage storage = new FileLogStorage(tmp.getRoot().getPath());
		// No explicit flush here: reaching the cache count must make the storage write the entries
		// out by itself.
		for (int i = 0; i < FileLogStorage.DEFAULT_CACHE_FLUSH_COUNT; i++) {
			storage.addEntry(i, 3, "t", "entry " + i);
		}
		String log = readLog(storage);
		assertTrue(log.contains("entry 0") && log.contains("entry 99"));
		// One entry past the automatic flush stays in the cache, and reading the log does not
		// flush it.
		storage.addEntry(0, 3, "t", "kept in memory");
		assertTrue(!readLog(storage).contains("kept in memory"));
	}

	@Test
	public void oldestPartsAreDeletedPastTheSizeBound() throws Exception {
		File dir = tmp.getRoot();
		FileLogStorage storage = new FileLogStorage(dir.getPath());
		// Each entry carries 60 x's plus its prefix, so five one-entry parts exceed the 300-byte
		// bound, and the oldest must go while the newest stays.
		storage.setLogCleanup(300, 200);
		for (int i = 0; i < 5; i++) {
			storage.addEntry(i, 3, "t", "part " + i + " " + "x".repeat(60));
			storage.flush();
			Thread.sleep(5);
		}
		String log = readLog(storage);
		assertTrue(FileLogStorage.getLogDirSize(dir) < 300);
		assertTrue(log.contains("part 4"));
		assertTrue(!log.contains("part 0"));
	}

	@Test
	public void loggingThreadsAreNotBlockedByTheStorageLoggingItsOwnParts() throws Exception {
		FileLogStorage storage = new FileLogStorage(tmp.getRoot().getPath());
		StorageLogger logger = new StorageLogger();
		logger.setStorage(storage);
		Log.setLogger(logger); // the storage logs each new part through it, as in the app
		try {
			Thread[] threads = new Thread[2];
			for (int t = 0; t < threads.length; t++) {
				// Two threads write 20000 lines each while the storage logs its own new parts
				// through the same logger; a thread still alive after its 20-second join counts as
				// blocked.
				threads[t] = new Thread(() -> {
					for (int i = 0; i < 20000; i++) Log.i("line " + i);
				});
				// Daemon threads, so a blocked one cannot keep the test JVM running.
				threads[t].setDaemon(true);
				threads[t].start();
			}
			for (Thread thread : threads) {
				thread.join(20000);
				assertFalse("blocked", thread.isAlive());
			}
		} finally {
			// Clears the global logger so later tests do not write into this storage.
			Log.setLogger(null);
		}
	}

	@Test
	public void aFileAsTheLogDirectoryIsRefused() throws Exception {
		// A regular file at the log path must make the constructor throw LogException.
		File file = tmp.newFile("not-a-dir");
		try {
			new FileLogStorage(file.getPath());
			fail();
		} catch (LogException expected) {
		}
	}
}
