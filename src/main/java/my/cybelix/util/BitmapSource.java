/*
 * Loads a bitmap for a key when the image cache has no entry for it.
 */
package my.cybelix.util;

import android.graphics.Bitmap;

public interface BitmapSource {

	Bitmap loadBitmap(Object key);
	
}
