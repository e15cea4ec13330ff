/*
 * Turns raw device angles into a rotation in degrees and passes any change to the video view's
 * renderer. Only angles within 15° of 0, 90 or 270 cause a snap. Angles near 180, in the gaps
 * between the snap bands, or unknown keep the previous rotation.
 */
package my.cybelix.dialer.widget;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;

final class VideoOrientationListener extends OrientationEventListener {

	final VideoView videoView;
	
	VideoOrientationListener(VideoView videoView, Context context) {
		super(context, SensorManager.SENSOR_DELAY_NORMAL);
		this.videoView = videoView;
	}
	
	
	@Override
	public final void onOrientationChanged(int orientation) {
		
		// handle changes of device orientation
		
		int newRotation = videoView.rotation;
		
		// Negative values are the unknown orientation reported when the device lies flat, and they
		// are ignored.
		if(orientation >= 0) {
			
			if(orientation > 345 || orientation < 15) {
				// The Surface constants 0, 1 and 3 times 90 give 0, 90 and 270 degrees; for
				// example, a reading of 80 yields 90.
				newRotation = Surface.ROTATION_0 * 90;
			}
			else if(orientation > 75 && orientation < 105) {
				newRotation = Surface.ROTATION_90 * 90;
			}
			else if(orientation > 255 && orientation < 285) {
				newRotation = Surface.ROTATION_270 * 90;
			}
			
			if(newRotation != videoView.rotation) {
				videoView.rotation = newRotation;			
				// The rotation is still stored when no renderer exists, so a renderer created
				// later can read it.
				if(videoView.renderer != null) {
					videoView.renderer.setRotation(videoView.rotation);
				}
			}
			
		}
		
	}	
	
}
