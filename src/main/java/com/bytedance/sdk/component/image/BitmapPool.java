/*
 * Builds the image component's cache settings from a Context: a memory budget of one eighth of the
 * VM's maximum heap, clamped to int range, and a disk directory named "image" under the app's
 * cache directory. The settings are held in a BitmapCache with final fields, and the getters read
 * through it.
 */
package com.bytedance.sdk.component.image;

import android.content.Context;

import java.io.File;

/**
 * Default cache settings taken from the Context: memory cache size and disk cache directory.
 */
public class BitmapPool {
    private final BitmapCache bitmapCache;

    private BitmapPool(BitmapCache bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    public static BitmapPool create(Context context) {
        // Example: a 256 MB max heap gives 32 MB; the min keeps the long-to-int cast in range when
        // maxMemory reports Long.MAX_VALUE.
        int maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        return new BitmapPool(new BitmapCache(maxSize, new File(context.getCacheDir(), "image")));
    }

    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    /** memory cache size in bytes */
    public int getMemoryCacheSize() {
        return bitmapCache.getMaxSize();
    }

    /** disk cache directory */
    public File getDiskCacheDirectory() {
        return bitmapCache.getDirectory();
    }

    public static class BitmapCache {
        private final int maxSize;
        private final File directory;

        public BitmapCache(int maxSize, File directory) {
            this.maxSize = maxSize;
            this.directory = directory;
        }

        public int getMaxSize() {
            return maxSize;
        }

        public File getDirectory() {
            return directory;
        }
    }
}
