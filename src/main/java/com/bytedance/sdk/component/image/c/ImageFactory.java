/*
 * Process-wide holder that builds and hands out the image pipeline's shared parts: bitmap pool,
 * memory and disk caches, image loader, data fetcher, decoder and executor. init must run first to
 * install the single instance from an ImageConfig. Each part is then created lazily on first get,
 * from the config's own object when it provides one and a default otherwise, and kept for later
 * calls. The default caches and loader draw on the bitmap pool set up in the constructor, and the
 * default loader also shares the executor.
 */
package com.bytedance.sdk.component.image.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bytedance.sdk.component.image.BitmapPool;
import com.bytedance.sdk.component.image.DataFetcher;
import com.bytedance.sdk.component.image.Decoder;
import com.bytedance.sdk.component.image.DiskCache;
import com.bytedance.sdk.component.image.ImageConfig;
import com.bytedance.sdk.component.image.ImageLoader;
import com.bytedance.sdk.component.image.MemoryCache;
import com.bytedance.sdk.component.image.a.DefaultDecoderFactory;
import com.bytedance.sdk.component.image.a.ThreadPools;
import com.bytedance.sdk.component.image.b.HttpUrlFetcherFactory;
import com.bytedance.sdk.component.image.c.a.a.DefaultImageLoader;
import com.bytedance.sdk.component.image.c.a.b.DiskCacheFactory;
import com.bytedance.sdk.component.image.c.a.b.MemoryCacheFactory;
import com.bytedance.sdk.component.image.c.b.ImageParams;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class ImageFactory {

    /**
     * Volatile so a factory published by init on one thread is seen by getInstance on others.
     */
    private static volatile ImageFactory instance;

    private final ImageConfig config;
    private BitmapPool bitmapPool;
    private MemoryCache memoryCache;
    private DiskCache diskCache;
    private ImageLoader imageLoader;
    private DataFetcher fetcher;
    private Decoder decoder;
    private ExecutorService executor;
    /**
     * Thread-safe map from a string key to the requests waiting on it; the lists stored in it are
     * not made thread-safe here.
     */
    private Map<String, List<ImageRequest>> pendingRequests = new ConcurrentHashMap<>();

    public static ImageFactory getInstance() {
        // Goes through Preconditions.checkNotNull with a not-initialized message, so init must run
        // before any request is submitted.
        return Preconditions.checkNotNull(instance, "ImageFactory was not initialized!");
    }

    /**
     * Each call builds a new factory and replaces the previous instance together with all its
     * lazily built parts, then installs the config's logger.
     */
    public static synchronized void init(Context context, ImageConfig config) {
        instance = new ImageFactory(context, config);
        ImageLogger.setLogger(config.getLogger());
    }

    public ImageFactory(Context context, ImageConfig config) {
        this.config = Preconditions.checkNotNull(config);
        bitmapPool = config.getBitmapPool();
        // The pool comes from the config if set, else one is created from the context; it must
        // exist before any cache or loader getter runs, since their defaults read from it.
        if (bitmapPool == null) {
            bitmapPool = BitmapPool.create(context);
        }
    }

    public MemoryCache getMemoryCache() {
        if (memoryCache == null) {
            memoryCache = createMemoryCache();
        }
        return memoryCache;
    }

    private MemoryCache createMemoryCache() {
        // Unlike the disk cache, a memory cache supplied by the config is still passed through
        // MemoryCacheFactory rather than returned as is.
        MemoryCache cache = config.getMemoryCache();
        if (cache != null) {
            return MemoryCacheFactory.create(cache);
        }
        return MemoryCacheFactory.create(bitmapPool.getBitmapCache());
    }

    public DiskCache getDiskCache() {
        if (diskCache == null) {
            diskCache = createDiskCache();
        }
        return diskCache;
    }

    private DiskCache createDiskCache() {
        DiskCache cache = config.getDiskCache();
        if (cache != null) {
            return cache;
        }
        return DiskCacheFactory.create(bitmapPool.getBitmapCache());
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = createImageLoader();
        }
        return imageLoader;
    }

    private ImageLoader createImageLoader() {
        ImageLoader loader = config.getImageLoader();
        if (loader != null) {
            return loader;
        }
        // Calling getExecutor here makes the default loader run on the same executor that
        // ImageRequest submits its steps to.
        return new DefaultImageLoader(bitmapPool.getMemoryCacheSize(), bitmapPool.getDiskCacheDirectory(), getExecutor());
    }

    public DataFetcher getFetcher() {
        if (fetcher == null) {
            fetcher = createFetcher();
        }
        return fetcher;
    }

    private DataFetcher createFetcher() {
        DataFetcher dataFetcher = config.getDataFetcher();
        if (dataFetcher != null) {
            return dataFetcher;
        }
        return HttpUrlFetcherFactory.create();
    }

    public Decoder getDecoder() {
        if (decoder == null) {
            decoder = createDecoder();
        }
        return decoder;
    }

    private Decoder createDecoder() {
        Decoder decoder = config.getDecoder();
        if (decoder != null) {
            return decoder;
        }
        return DefaultDecoderFactory.create();
    }

    /**
     * Synchronized so concurrent first calls end up sharing one executor instance.
     */
    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = createExecutor();
        }
        return executor;
    }

    private ExecutorService createExecutor() {
        ExecutorService service = config.getExecutor();
        if (service != null) {
            return service;
        }
        return ThreadPools.create();
    }

    public Map<String, List<ImageRequest>> getPendingRequests() {
        return pendingRequests;
    }

    public ImageParams createParams(ImageRequest request) {
        // A null scale type or bitmap config falls back to the ImageParams defaults, while width
        // and height pass through unchanged, so an unset size arrives as 0.
        ImageView.ScaleType scaleType = request.getScaleType() == null ? ImageParams.DEFAULT_SCALE_TYPE : request.getScaleType();
        Bitmap.Config config = request.getBitmapConfig() == null ? ImageParams.DEFAULT_CONFIG : request.getBitmapConfig();
        return new ImageParams(request.getWidth(), request.getHeight(), scaleType, config);
    }
}
