/*
 * Collects the optional parts of the image component in one mutable object that is filled before
 * use. Each setter stores its argument and returns this, so calls chain, e.g. new
 * ImageConfig().setLogger(l).setDecoder(d). Each getter returns what was stored, or null when that
 * part was never set.
 */
package com.bytedance.sdk.component.image;

import java.util.concurrent.ExecutorService;

/**
 * Configuration for ImageFactory.init; every part left null uses the default.
 */
public class ImageConfig {
    private Logger logger;
    private BitmapPool bitmapPool;
    private MemoryCache memoryCache;
    private DiskCache diskCache;
    private ImageLoader imageLoader;
    /**
     * Raw type: the data type the fetcher produces is not fixed here, so nothing checks it when it
     * is set or read.
     */
    private DataFetcher dataFetcher;
    private Decoder decoder;
    private ExecutorService executor;

    public Logger getLogger() {
        return logger;
    }

    /**
     * Setters do no null check, so passing null puts a part back to unset.
     */
    public ImageConfig setLogger(Logger logger) {
        this.logger = logger;
        return this;
    }

    public BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    public ImageConfig setBitmapPool(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
        return this;
    }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }

    public ImageConfig setMemoryCache(MemoryCache memoryCache) {
        this.memoryCache = memoryCache;
        return this;
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }

    public ImageConfig setDiskCache(DiskCache diskCache) {
        this.diskCache = diskCache;
        return this;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ImageConfig setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public DataFetcher getDataFetcher() {
        return dataFetcher;
    }

    public ImageConfig setDataFetcher(DataFetcher dataFetcher) {
        this.dataFetcher = dataFetcher;
        return this;
    }

    public Decoder getDecoder() {
        return decoder;
    }

    public ImageConfig setDecoder(Decoder decoder) {
        this.decoder = decoder;
        return this;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public ImageConfig setExecutor(ExecutorService executor) {
        this.executor = executor;
        return this;
    }
}
