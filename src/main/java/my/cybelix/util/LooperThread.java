/*
 * Prepares a Looper on its own thread, publishes it under the thread's monitor and then runs the
 * message loop. awaitLooper blocks on that monitor until the Looper is published, waiting again
 * after any interrupt.
 */
package my.cybelix.util;

import android.os.Looper;

final class LooperThread extends Thread {
    Looper looper;

    private LooperThread() {
        // do nothing
    }

    LooperThread(byte unused) {
        this();
    }

    @Override
    public final void run() {
        Looper.prepare();
        synchronized (LooperThread.this) {
            looper = Looper.myLooper();
            LooperThread.this.notifyAll();
        }
        Looper.loop();
    }

    public final synchronized Looper awaitLooper() {
        while (looper == null) {
            try {
                LooperThread.this.wait();
            } catch (InterruptedException e) {
                // do nothing
            }
        }
        return looper;
    }
}
