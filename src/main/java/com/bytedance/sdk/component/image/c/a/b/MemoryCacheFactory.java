/*
 * Supplies MemoryCache instances. One overload returns the given cache unchanged; the other wraps
 * an Android LruCache bounded by the BitmapCache's maximum size.
 */
package com.bytedance.sdk.component.image.c.a.b;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.bytedance.sdk.component.image.BitmapPool;
import com.bytedance.sdk.component.image.MemoryCache;

public class MemoryCacheFactory {
    public static MemoryCache create(MemoryCache cache) {
        return cache;
    }

    public static MemoryCache create(BitmapPool.BitmapCache bitmapCache) {
        final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(bitmapCache.getMaxSize()) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed in bytes, so the maximum size is a byte budget; e.g. a
                // 100x100 ARGB_8888 bitmap counts 40000.
                return value.getByteCount();
            }
        };
        return new MemoryCache() {
            @Override
            public Bitmap get(String key) {
                return lruCache.get(key);
            }

            @Override
            public void put(String key, Bitmap bitmap) {
                lruCache.put(key, bitmap);
            }
        };
    }
}
