/*
 * Restarts the preview after a frame write failed: it stops, blocks this thread 250 ms, starts
 * again on the same holder, then clears pendingStart so another restart can be queued.
 */
package my.cybelix.dialer.widget;

import com.jalvatra.util.Log;

final class RtpRestartTask implements Runnable {
    final PreviewFrameCallback callback;

    RtpRestartTask(PreviewFrameCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Log.d("CameraPreview: RTP sender restart");
        this.callback.preview.stopPreview();

        try {
            Thread.sleep(250L);
        } catch (InterruptedException e) {
        }

        this.callback.preview.startPreview(this.callback.preview.surfaceHolder);
        this.callback.preview.pendingStart = false;
    }
}
