/*
 * Log storage that discards everything. Entries, flushes and settings are ignored, the size is
 * always 0, and a stream request never reaches its handler.
 */
package my.cybelix.util;

import com.jalvatra.logstorage.ILogFormatter;
import com.jalvatra.logstorage.ILogInputStreamHandler;
import com.jalvatra.logstorage.ILogStorage;

public final class NullLogStorage implements ILogStorage {

	@Override
	public final void addEntry(long timestamp, int level, String tag, String message) {
	}

	@Override
	public final void close(int flushMode) {		
	}

	@Override
	public final void flush() {
	}

	@Override
	public final long getLogSize() {
		return 0;
	}

	/**
	 * The handler is never called, so a caller waiting for a stream gets none.
	 */
	@Override
	public final void requestLogInputStream(ILogInputStreamHandler handler) {		
	}

	@Override
	public final void setEntryFormatter(ILogFormatter formatter) {		
	}

	@Override
	public final void setLogCleanup(long flushCnt, long maxSize) {		
	}
}
