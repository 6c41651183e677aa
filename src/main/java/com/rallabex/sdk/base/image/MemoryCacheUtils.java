/*
 * Keeps decoded bitmaps in an LRU cache keyed by URL, with a budget of one eighth of the VM's
 * maximum heap measured in bytes.
 */
package com.rallabex.sdk.base.image;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCacheUtils {
    private LruCache<String, Bitmap> mMemoryCache;

    public MemoryCacheUtils() {
        // maxMemory is in bytes and sizeOf returns bytes, so both use one unit. For example, a 256
        // MB heap gives a 32 MB budget, after which the least recently used bitmaps are evicted.
        long cacheSize = Runtime.getRuntime().maxMemory() / 8;
        mMemoryCache = new LruCache<String, Bitmap>((int) cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap getBitmapFromMemory(String url) {
        return mMemoryCache.get(url);
    }

    public void setBitmapToMemory(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }
}
