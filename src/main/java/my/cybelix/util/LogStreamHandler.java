/*
 * Receives the log storage's answer to a stream request and wakes the thread waiting in
 * requestLogStream on the shared lock. Both callbacks set ready, so the wait loop ends either way.
 * Only the success callback sets stream, which stays null after an exception.
 */
package my.cybelix.util;

import com.jalvatra.logstorage.ILogInputStreamHandler;
import com.jalvatra.logstorage.ILogStorage;

import java.io.InputStream;

final class LogStreamHandler implements ILogInputStreamHandler {
    public boolean ready;
    public InputStream stream;
    private Object lock;
    final LogCollector owner;

    public LogStreamHandler(LogCollector logCollector, Object lock) {
        owner = logCollector;
        this.lock = lock;
    }

    @Override
    public final void onLogInputStream(ILogStorage logStorage, InputStream inputStream) {
        ready = true;
        stream = inputStream;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public final void onLogInputStreamException(ILogStorage logStorage, Exception exception) {
        ready = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
