/*
 * Caches bitmaps by key in a map guarded by its own lock, and loads missing keys one at a time on
 * a single background thread. getBitmap returns a cached bitmap at once, or returns null and
 * queues an ImageLoadTask that uses the same getEntry and putEntry and reports to the callback. A
 * null load result is still stored, so that key returns null without reloading until clear empties
 * the map.
 */
package my.cybelix.util;

import android.graphics.Bitmap;

import com.jalvatra.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ContactImageCache implements ImageCache {

	private final Map cache = new HashMap();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	BitmapSource loader;
	/**
	 * Given to callbacks in place of a null loaded bitmap; getBitmap itself still returns the
	 * stored null.
	 */
	Bitmap defaultBitmap;

	public ContactImageCache(BitmapSource loader) {
		this.loader = loader;
	}
	
	public final void clear() {
		synchronized (this.cache) {
			this.cache.clear();
		}
	}

	public final Bitmap getBitmap(Object key, ImageCallback callback) {
		CacheEntry entry = getEntry(key);
		Bitmap bitmap = null;
		if (entry != null) {
			bitmap = entry.bitmap;
		} else {
			// Two misses for the same key both queue tasks; the single thread runs them in turn,
			// and the second finds the entry and only calls back.
			Runnable task = new ImageLoadTask(this, key, callback);
			try {
				executor.submit(task);
			} catch (Exception e) {
				Log.w(e);
			}
		}
		return bitmap;
	}

	protected final CacheEntry getEntry(Object key) {
		CacheEntry entry;
		synchronized (this.cache) {
			entry = (CacheEntry)this.cache.get(key);
		}
		return entry;
	}

	protected final void putEntry(Object key, CacheEntry entry) {
		synchronized (this.cache) {
			this.cache.put(key, entry);
		}
	}
}
