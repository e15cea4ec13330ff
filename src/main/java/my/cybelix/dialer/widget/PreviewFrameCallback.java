/*
 * frameTime and frameCount are static fields on CameraPreview, so their counts carry across
 * preview instances. codecType is used as the frame rate: with 15, each frame gets 1000 / 15 = 66
 * ms in integer division.
 */
package my.cybelix.dialer.widget;

import android.hardware.Camera;
import android.os.Handler;

import com.jalvatra.util.Log;
import com.jalvatra.video.VideoSender;

/**
 * While the surface is active, passes each frame to VideoSender.writeFrame, paces frames and logs
 * the measured rate.
 * The buffer is always returned.
 */
final class PreviewFrameCallback implements Camera.PreviewCallback {
    final CameraPreview preview;

    PreviewFrameCallback(CameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        if (this.preview.surfaceActive) {
            // A frameTime of 0 means no timing window has started yet; this frame starts one.
            if (CameraPreview.frameTime == 0L) {
                CameraPreview.frameTime = System.currentTimeMillis();
            }

            try {
                VideoSender.writeFrame(data, data.length);
            } catch (Exception e) {
                // Only one restart is queued at a time; pendingStart stays true until
                // RtpRestartTask clears it.
                if (this.preview.surfaceActive && !this.preview.pendingStart) {
                    this.preview.pendingStart = true;
                    // new Handler() binds to the calling thread's looper, so this thread must have
                    // one or the constructor throws.
                    new Handler().post(new RtpRestartTask(this));
                }
            }

            ++CameraPreview.frameCount;
            long now = System.currentTimeMillis();
            // Sleeps by how far ahead of schedule this frame is: frame 5 arriving 200 ms into the
            // window with codecType 15 gives 5 * 66 - 200 = 130 ms.
            long sleep = CameraPreview.frameCount * (1000 / this.preview.codecType) - (now - CameraPreview.frameTime);

            if (sleep > 0L) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                }
            }

            // After codecType frames, logs the rate over the window and starts a new window at
            // now.
            if (CameraPreview.frameCount >= this.preview.codecType) {
                float fps = CameraPreview.frameCount * 1000.0F / (float)(now - CameraPreview.frameTime);
                CameraPreview.frameTime = now;
                CameraPreview.resetFrameCounter();

                Log.i("CameraPreview: Record fps = " + fps);
            }
        }

        camera.addCallbackBuffer(data);
    }
}
