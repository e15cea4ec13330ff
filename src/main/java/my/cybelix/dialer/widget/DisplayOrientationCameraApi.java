/*
 * Legacy camera access plus display orientation: it rotates the preview as asked and reports the
 * default display's rotation constant.
 */
package my.cybelix.dialer.widget;

import android.app.Activity;
import android.hardware.Camera;

public class DisplayOrientationCameraApi extends LegacyCameraApi {
    @Override
    public final void setDisplayOrientation(Camera camera, int orientation) {
        camera.setDisplayOrientation(orientation);
    }

    @Override
    public final int getDisplayRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }
}
