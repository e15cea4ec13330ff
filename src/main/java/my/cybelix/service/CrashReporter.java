package my.cybelix.service;

import android.content.Context;

import com.jalvatra.util.Log;

/**
 * Default uncaught exception handler of the service process: logs the crash with the thread and
 * process, then passes it on to the handler that was installed before.
 */
final class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    CrashReporter(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        Log.e(String.format("Uncaught exception in thread %s (%d) of %s pid: %d", thread.getName(),
                thread.getId(), this.context.getPackageName(), android.os.Process.myPid()), ex);
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, ex);
        }
    }
}
