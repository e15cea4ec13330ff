/*
 * Starts one LooperThread on the first getLooper call and returns its Looper, blocking until that
 * thread has prepared it.
 */
package my.cybelix.util;

import android.os.Looper;

public final class LooperHolder {
    LooperThread looperThread;

    public final synchronized Looper getLooper() {
        if (looperThread == null) {
            looperThread = new LooperThread((byte) 0);
            looperThread.start();
        }
        return looperThread.awaitLooper();
    }
}
