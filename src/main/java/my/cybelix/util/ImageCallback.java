/*
 * Receives the loaded bitmap, or the cache's default bitmap, on the cache's loader thread.
 */
package my.cybelix.util;

import android.graphics.Bitmap;

public interface ImageCallback {

	void onImageLoaded(Bitmap bitmap);
	
}
