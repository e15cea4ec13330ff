/*
 * Camera access for old SDK levels. Here Camera.open takes no id, and the camera is chosen through
 * the "camera-id" parameter, with 2 logged as the front camera and 1 as the main one. Setting the
 * display orientation does nothing, and the display rotation is always 0.
 */
package my.cybelix.dialer.widget;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.jalvatra.util.Log;

public class LegacyCameraApi extends CameraApi {
    public LegacyCameraApi() {
    }

    @Override
    public Camera openCamera(int id, int width, int height, int fps) {
        final Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        params.setPreviewFormat(ImageFormat.NV21);
        params.setPreviewSize(width, height);
        params.setPreviewFrameRate(fps);

        // Id 0 or below tries 2 first and reads the parameters back. A different value, or any
        // exception, counts as unsupported and falls back to 1.
        if (id <= 0) {
            try {
                params.set("camera-id", 2);
                camera.setParameters(params);
                params = camera.getParameters();

                if (params.getInt("camera-id") != 2) {
                    throw new Exception();
                }

                Log.i("CameraPreview: Using front camera!");
            } catch (Exception e) {
                params.set("camera-id", 1);
                try {
                    // If the fallback is also rejected, the camera is released before rethrowing,
                    // so it is not left open.
                    camera.setParameters(params);
                } catch (RuntimeException e2) {
                    camera.release();
                    throw e2;
                }

                Log.i("CameraPreview: Using main camera!");
            }
        } else {
            params.set("camera-id", id);
            try {
                camera.setParameters(params);
            } catch (RuntimeException e) {
                camera.release();
                throw e;
            }
        }

        return camera;
    }

    @Override
    public void setDisplayOrientation(Camera camera, int orientation) {
    }

    @Override
    public int getCameraId(Camera camera) {
        // Defaults to 1 when the parameter is missing or cannot be read.
        int id = 1;

        try {
            id = camera.getParameters().getInt("camera-id");
        } catch (Exception e) {
        }

        return id;
    }

    @Override
    public int getOrientation(Camera camera) {
        int rotation = 0;

        // Only id 1 gives 90 degrees; any other id gives 0.
        switch (getCameraId(camera)) {
            case 1:
                rotation = 90;
                break;
        }

        return rotation;
    }

    @Override
    public int getDisplayRotation(Activity activity) {
        return 0;
    }
}
