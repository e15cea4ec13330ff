/*
 * Holds one cached bitmap, which stays null when the loader threw or returned null.
 */
package my.cybelix.util;

import android.graphics.Bitmap;

final class CacheEntry {
	public Bitmap bitmap;

	public CacheEntry(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
