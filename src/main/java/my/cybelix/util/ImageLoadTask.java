/*
 * Runs on the cache's single loader thread. It checks the cache again, loads and stores the bitmap
 * on a miss, then hands the result to the callback.
 */
package my.cybelix.util;

import android.graphics.Bitmap;

import com.jalvatra.util.Log;

final class ImageLoadTask implements Runnable {

	final ContactImageCache cache;                        
	private Object key;
	private ImageCallback callback;
	
	public ImageLoadTask(ContactImageCache cache, Object key, ImageCallback callback) {
		this.cache = cache;
		this.key = key;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// Checks again because an earlier queued task for the same key may already have filled the
		// entry.
		CacheEntry entry = this.cache.getEntry(this.key);
		if (entry == null) {
			Bitmap bitmap = loadBitmap();
			entry = new CacheEntry(bitmap);
			this.cache.putEntry(this.key, entry);
		}
		if (this.callback != null) {
			// A failed or null load is reported as the cache's defaultBitmap, which may itself be
			// null.
			Bitmap bitmap = entry.bitmap == null ? this.cache.defaultBitmap : entry.bitmap;
			this.callback.onImageLoaded(bitmap);
		}
	}

	/**
	 * Any Throwable from the loader, errors included, is logged and becomes a null bitmap, so the
	 * loader thread keeps running.
	 */
	private Bitmap loadBitmap() {
		Bitmap bitmap = null;
		try {
			bitmap = this.cache.loader.loadBitmap(this.key);
		} catch (Throwable e) {
			Log.e(String.format("Error while loading bitmap: %s", new Object[] { e }));
		}
		return bitmap;
	}
}
