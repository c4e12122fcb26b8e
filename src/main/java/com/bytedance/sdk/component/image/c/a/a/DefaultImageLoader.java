/*
 * ImageLoader built from a memory cache size, a disk cache directory and an executor.
 */
package com.bytedance.sdk.component.image.c.a.a;

import com.bytedance.sdk.component.image.ImageLoader;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class DefaultImageLoader implements ImageLoader {
    public DefaultImageLoader(int memoryCacheSize, File diskCacheDirectory, ExecutorService executor) {
    }
}
