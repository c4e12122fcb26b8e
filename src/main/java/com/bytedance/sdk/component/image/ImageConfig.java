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
    private DataFetcher dataFetcher;
    private Decoder decoder;
    private ExecutorService executor;

    private ImageConfig(Builder builder) {
        this.logger = builder.logger;
        this.bitmapPool = builder.bitmapPool;
        this.memoryCache = builder.memoryCache;
        this.diskCache = builder.diskCache;
        this.imageLoader = builder.imageLoader;
        this.dataFetcher = builder.dataFetcher;
        this.decoder = builder.decoder;
        this.executor = builder.executor;
    }

    public Logger getLogger() {
        return logger;
    }

    public BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public DataFetcher getDataFetcher() {
        return dataFetcher;
    }

    public Decoder getDecoder() {
        return decoder;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public static class Builder {
        private Logger logger;
        private BitmapPool bitmapPool;
        private MemoryCache memoryCache;
        private DiskCache diskCache;
        private ImageLoader imageLoader;
        private DataFetcher dataFetcher;
        private Decoder decoder;
        private ExecutorService executor;

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder setBitmapPool(BitmapPool bitmapPool) {
            this.bitmapPool = bitmapPool;
            return this;
        }

        public Builder setMemoryCache(MemoryCache memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public Builder setDiskCache(DiskCache diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public Builder setImageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder setDataFetcher(DataFetcher dataFetcher) {
            this.dataFetcher = dataFetcher;
            return this;
        }

        public Builder setDecoder(Decoder decoder) {
            this.decoder = decoder;
            return this;
        }

        public Builder setExecutor(ExecutorService executor) {
            this.executor = executor;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
