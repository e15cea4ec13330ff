/*
 * Camera access through indexed Camera.open. Callers pass ids from 1 upward, stored as index id -
 * 1. An id of 0 or below picks the last camera, so two cameras give index 1. getCameraId and
 * getOrientation use the stored index from the last open and ignore the camera passed in.
 */
package my.cybelix.dialer.widget;

import android.graphics.ImageFormat;
import android.hardware.Camera;

public final class ModernCameraApi extends DisplayOrientationCameraApi {
    private int cameraId = 0;

    @Override
    public final Camera openCamera(int id, int width, int height, int fps) {
        if (id <= 0) {
            id = Camera.getNumberOfCameras();
        }

        this.cameraId = id - 1;

        final Camera camera = Camera.open(this.cameraId);
        try {
            final Camera.Parameters params = camera.getParameters();
            params.setPreviewFormat(ImageFormat.NV21);
            params.setPreviewSize(width, height);
            params.setPreviewFrameRate(fps);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            // Releases the opened camera when the parameters are rejected, so it is not left held,
            // then rethrows.
            camera.release();
            throw e;
        }

        return camera;
    }

    @Override
    public final int getCameraId(Camera camera) {
        return this.cameraId + 1;
    }

    @Override
    public final int getOrientation(Camera camera) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraId, info);

        return info.orientation;
    }
}
