package com.jalvatra.logstorage;

import com.jalvatra.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLogStorage implements ILogStorage
{
	/** Global default number of cached, unformatted log entries */
	public static final int DEFAULT_CACHE_FLUSH_COUNT = 100; 
	/** Default log cleanup trigger size (1000 kB) */
	public static final int DEFAULT_LOG_CLEANUP_TRIGGER_SIZE = 1000 * 1024;
	/** Default log size after cleanup (80% of cleanup trigger size) */ 
	public static final int DEFAULT_LOG_AFTER_CLEANUP_SIZE = (int) (0.8 * DEFAULT_LOG_CLEANUP_TRIGGER_SIZE);
	/** Default log formatter */	
	public static final ILogFormatter DEFAULT_LOG_FORMATTER = new DefaultLogFormatter();
	
	/** Directory holding the log part files */
	private File mLogDir;
	/** Ordered list of log files (order by timestamp, oldest first) */
	private SortedSet<LogPartFile> mLogPartFiles = 
		new TreeSet<LogPartFile>();
	/** Formatter used when writing log entries */
	private ILogFormatter mFormatter = FileLogStorage.DEFAULT_LOG_FORMATTER;
	/** Asynchronous job executor */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/** Whether a log cleanup task is already scheduled */
	private boolean mLogCleanScheduled;
	
	/** Size of log at which a request for cleanup is invoked */
	private long mLogCleanupTriggerSize = DEFAULT_LOG_CLEANUP_TRIGGER_SIZE;
	/** Size of log after cleanup if cleanup is triggered */
	private long mLogAfterCleanupSize = DEFAULT_LOG_AFTER_CLEANUP_SIZE;
	/** Log cache that decorates the storage */
	private LogCache mCache;
	
	
	/**
	 * Listens for events produced by the cache that decorates the log storage
	 */
	private ICacheListener mCacheListener = new ICacheListener()
	{
		@Override
		public void onCacheFlushed(final ILogCache cache, final LogEntriesCollection entries)
		{
			// Every disk job goes through the one executor thread, so part files are written one
			// at a time, in flush order.
			submitToExecute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// The file is named after the current time in milliseconds, so names
						// follow creation order.
						LogPartFile logPartFile = createNewLogPartFile();
						logPartFile.write(entries, mFormatter);
						// The part is listed only after its write succeeds, so streams and cleanup
						// never see a half-written part.
						addLogPartFile(logPartFile);
						// The size check runs after every flushed batch, which is the only place
						// the log grows on disk.
						scheduleLogCleanupIfNeeded();
					}
					catch (LogException e)
					{
						Log.e("Could not write log entries: " + e);
					}
				}
			});
		}
	};
	
    /**
	 *
	 * @param logDir Directory reserved for log file storage
	 * @throws LogException Cannot create working directory
	 */
	public FileLogStorage(String logDir) throws LogException
	{
		// The work directory must exist before the cache exists, because cache flushes write into
		// mLogDir.
		init(logDir);
		initializeCache();
	}
	
	/**
	 *
	 * @param logDir Directory reserved for log file storage
	 * @throws LogException Cannot create working directory
	 */
	public void init(String logDir) throws LogException
	{
		createWorkDir(logDir);
		addExistingLogPartFiles();
	}
	
	private void initializeCache()
	{
		mCache = new LogCache(DEFAULT_CACHE_FLUSH_COUNT);
		mCache.setListener(mCacheListener);
	}
	
	/**
	 * Creates new log part file named after the current time.
	 *
	 * @return newly created log part file
	 */
	private LogPartFile createNewLogPartFile() throws LogException
	{		 
		String fileName = String.valueOf(new Date().getTime());
		String filePath = mLogDir.getAbsolutePath() + File.separator + fileName;
		File file = new File(filePath);
		return new LogPartFile(file);
	}
	
	/**
	 * Returns a snapshot copy taken under the lock, so callers can iterate while writes and
	 * cleanup keep changing the set.
	 */
	private synchronized LogPartFile[] getLogPartFiles()
	{
		int count = mLogPartFiles.size();
		LogPartFile[] files = new LogPartFile[count];
		Iterator<LogPartFile> iter = mLogPartFiles.iterator();
		for(int i = 0; iter.hasNext(); i++)
		{
			files[i] = iter.next();
		}
		return files;
	}
	
	private synchronized void addLogPartFile(LogPartFile file)
	{
		Log.v("Added new log part file: " + file);
		mLogPartFiles.add(file);
	}
	
	private synchronized void removeLogPartFile(LogPartFile file)
	{
		mLogPartFiles.remove(file);
		Log.v("Removed log part file: " + file);
	}
	
	/**
	 * Returns log stream over all current log part files.
	 * 
	 * @throws LogException Error occurred
	 */
	public synchronized InputStream getLogInputStream() throws LogException
	{
		// The stream covers only the parts listed at this moment. Parts added later are not
		// included.
		LogPartFile[] files = getLogPartFiles();
		return new LogPartFilesInputStream(files);
	}
	
	
	/********************************************************************
	 * 
	 * WORK DIRECTORY
	 * 
	 ********************************************************************/
	
	/**
	 * Uses the given directory for the log, creating it if missing.
	 *
	 * @param logDirPath
	 * @throws LogException Path is not a directory or cannot be created
	 */
	private void createWorkDir(String logDirPath) throws LogException
	{
		try
		{
			File workDir = new File(logDirPath);
			if (workDir.exists())
			{
				// An existing path that is not a directory is rejected, never replaced.
				if (workDir.isDirectory())
				{
					mLogDir = workDir;
				}
				else {
					throw new LogException(
							"Provided path does not point to a directory: " + 
							logDirPath);
				}
			}
			else 
			{
				if (workDir.mkdirs()) 
				{
					mLogDir = workDir;
				}
				else {
					throw new LogException(
							"Could not create working directory: " + 
							logDirPath);
				}
			}
			
		}
		catch (LogException e)
		{
			// Rethrown as is, so the generic catch below does not wrap it a second time.
			throw e;
		}
		catch (Exception e)
		{
			throw new LogException(
					"Unexpected exception while creating working directory", 
					e);
		}
		
	}
	
	private void addExistingLogPartFiles()
	{
		LogPartFile logPartFile;
		File[] files = mLogDir.listFiles();
		for (File file : files)
		{
			logPartFile = null;
			// Files in the directory that LogPartFile does not recognise are ignored. Parts that
			// fail to open are skipped.
			if (LogPartFile.isLogPartFile(file))
			{
				try
				{
					logPartFile = new LogPartFile(file);
				}
				catch (LogException e)
				{
					Log.w("");
				}
				if (logPartFile != null)
				{
					mLogPartFiles.add(logPartFile);
				}
			}
		}
	}
	
	
	/********************************************************************
	 * 
	 * INTERFACE IMPLEMENTATION
	 * 
	 ********************************************************************/


	/**
	 * Adds a log entry to log storage
	 */
	@Override
	public void addEntry(
			long timestamp, 
			int level, 
			String tag,
			String msg)
	{
		// cache managed via listener
		mCache.add(timestamp, level, tag, msg);
	}
	
	/**
	 * Set null to restore default formatter
	 */
	@Override
	public void setEntryFormatter(ILogFormatter formatter)
	{
		mFormatter = formatter != null ? formatter : DEFAULT_LOG_FORMATTER;
	}


	@Override
	public synchronized void requestLogInputStream(
			final ILogInputStreamHandler handler)
	{
		// The handler runs on the executor thread, after any writes already queued, so it sees
		// every batch flushed before this request.
		submitToExecute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					InputStream inputStream = getLogInputStream();
					try
					{
						// On success the handler owns the stream and must close it. It is closed
						// here only if the handler throws.
						handler.onLogInputStream(FileLogStorage.this, inputStream);
					}
					catch (Exception e)
					{
						Log.w("Uncaught error in log input stream handler: " + e);
						try
						{
							inputStream.close();
						}
						catch (Exception innerException)
						{
							Log.w("Could not close input stream");
						}
					}
				}
				catch (LogException e)
				{
					Log.e("Could not get input stream from write manager: " + e);
					handler.onLogInputStreamException(FileLogStorage.this, e);
				}
				
			}
		});
	}
	
	
	@Override
	public void close(int delay)
	{
		final Timer timer = new Timer();
		// The flush comes before the shutdown. shutdown() still runs tasks already queued but
		// rejects new ones, which submitToExecute only logs.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					mCache.flush();
					shutdownExecutor();
				}
				finally
				{
					timer.cancel();
				}
			}
		}, delay);
	}

	@Override
	public void flush() 
	{
		mCache.flush();
	}

	/**
	 * Approximate size of log on disk.
	 */
	@Override
	public long getLogSize()
	{
		return getLogDirSize(mLogDir);
	}
	
	/**
	 * Only log part files are counted. For example, parts of 600000 and 500000 bytes give 1100000,
	 * which exceeds the default trigger.
	 */
	public static long getLogDirSize(File logDir)
	{
		long size = 0;
		File[] files = logDir.listFiles();
		for (File file : files)
		{
			if (LogPartFile.isLogPartFile(file))
			{
				size += file.length();
			}
		}
		return size;
	}	
	
	/**
	 * Set logClear trigger values.
	 * A trigger size of 0 or less disables cleanup.
	 */
	@Override
	public void setLogCleanup(long triggerSize, long afterCleanupSize)
	{
		mLogCleanupTriggerSize = triggerSize;
		mLogAfterCleanupSize = afterCleanupSize;
	}
	
	private void scheduleLogCleanupIfNeeded()
	{
		if (isCleanupEnabled())
		{
			// The flag is checked here and set in scheduleLogCleanup under the same lock, so at
			// most one cleanup is queued at a time.
			synchronized (this)
			{
				if (!isCleanupScheduled())
				{
					long currentLogSize = getLogSize();
					// The comparison is strict: a log exactly at the trigger size is kept.
					if (currentLogSize > mLogCleanupTriggerSize)
					{
						scheduleLogCleanup();
					}
				}
			}
		}
	}
	
	private boolean isCleanupEnabled()
	{
		return mLogCleanupTriggerSize > 0; 
	}
	
	private boolean isCleanupScheduled()
	{
		return mLogCleanScheduled;
	}
	
	/**
	 * Deletes the oldest log part files until the log is below the
	 * after-cleanup size.
	 */
	private synchronized void scheduleLogCleanup()
	{
		// The flag is set before submitting and cleared only in the task's finally block, so a
		// failed cleanup does not block later ones.
		mLogCleanScheduled = true;
		submitToExecute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Measured from disk rather than from the set, so it counts parts not yet
					// listed as well.
					long currentLogDirSize = getLogDirSize(mLogDir);
					LogPartFile[] files = getLogPartFiles();
					// Oldest parts go first. From 1100000 bytes, removing a 300000-byte part
					// leaves 800000, which is below 819200, so the loop stops.
					for (LogPartFile file : files)
					{
						// The part is unlisted before its file is deleted, so new streams never
						// include a file that is about to vanish.
						removeLogPartFile(file);
						currentLogDirSize -= file.size();
						try
						{
							file.delete();
						}
						catch (Exception e)
						{
							Log.w("Log part file delete error: " + e);
						}
						if (currentLogDirSize < mLogAfterCleanupSize)
						{
							break;
						}
					}
				}
				catch (Exception e)
				{
					Log.e("Log cleanup error: " + e);
				}
				finally
				{
					synchronized (FileLogStorage.this)
					{
						// Cleared under the same lock that scheduleLogCleanupIfNeeded holds while
						// reading the flag.
						mLogCleanScheduled = false;
					}
				}
			}
		});
	}
	
	private synchronized void submitToExecute(Runnable runnable)
	{
		try
		{
			// The executor is touched only under this lock, the same lock shutdownExecutor holds.
			mExecutor.submit(runnable);
		}
		catch (Exception e)
		{
			// A rejected task is dropped after logging. This happens once close() has shut the
			// executor down.
			Log.w("FileLogStorage submitted task rejected - executor shutdown: " + mExecutor.isShutdown());
		}
	}

	private synchronized void shutdownExecutor()
	{
		try
		{
			mExecutor.shutdown();
		}
		catch (Exception e)
		{
			Log.w("FileLogStorage executor shutdown error: " + e);
			e.printStackTrace();
		}
	}
}
