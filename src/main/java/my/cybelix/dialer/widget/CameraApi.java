/*
 * Abstract camera access, chosen by SDK level in create: level 7 or lower gets LegacyCameraApi,
 * level 8 gets DisplayOrientationCameraApi, and anything above 8 gets ModernCameraApi. Callers
 * then work only through the abstract methods.
 */
package my.cybelix.dialer.widget;

import android.app.Activity;
import android.hardware.Camera;

import my.cybelix.util.DeviceInfo;

public abstract class CameraApi {
    public static CameraApi create() {
        final int level = DeviceInfo.getSdkVersion();

        if (level <= 7) {
            return new LegacyCameraApi();
        } else if (level <= 8) {
            return new DisplayOrientationCameraApi();
        }

        return new ModernCameraApi();
    }

    protected CameraApi() {
    }

    public abstract int getDisplayRotation(Activity activity);

    public abstract int getCameraId(Camera camera);

    public abstract Camera openCamera(int id, int width, int height, int fps);

    public abstract void setDisplayOrientation(Camera camera, int orientation);

    public abstract int getOrientation(Camera camera);
}
