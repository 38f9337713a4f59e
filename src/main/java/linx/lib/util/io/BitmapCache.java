package linx.lib.util.io;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache of bitmaps held by soft references, so the system may reclaim them under memory
 * pressure. It keeps at most the given number of entries; the least recently used one is dropped
 * first. A reclaimed entry reads as null.
 */
public class BitmapCache {

	private final Map<String, SoftReference<Bitmap>> cache;

	public BitmapCache(final byte capacity) {
		this.cache = new LinkedHashMap<String, SoftReference<Bitmap>>(capacity, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
				return size() > capacity;
			}
		};
	}

	public synchronized Bitmap get(String key) {
		SoftReference<Bitmap> reference = cache.get(key);
		return reference != null ? reference.get() : null;
	}

	public synchronized void put(String key, Bitmap bitmap) {
		cache.put(key, new SoftReference<Bitmap>(bitmap));
	}

	public synchronized void remove(String key) {
		cache.remove(key);
	}

	public synchronized void clear() {
		cache.clear();
	}
}
