/*
 * Runs one image request through a fixed order: memory cache for a decoded Bitmap, then disk cache
 * for bytes, then a network fetch, then decoding. Success goes to the request's result callback. A
 * failed fetch or decode instead adds an ErrorStep to the request. Both caches are skipped when
 * the request disables caching.
 */
package com.bytedance.sdk.component.image.d;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bytedance.sdk.component.image.DataFetcher;
import com.bytedance.sdk.component.image.ImageResult;
import com.bytedance.sdk.component.image.ResultType;
import com.bytedance.sdk.component.image.c.ImageFactory;
import com.bytedance.sdk.component.image.c.ImageRequest;

/**
 * The request pipeline: memory cache, disk cache, fetch, decode.
 */
public class DefaultStep implements RequestStep {
    @Override
    public String getName() {
        return "default";
    }

    @Override
    public void execute(ImageRequest request) {
        ImageFactory factory = ImageFactory.getInstance();
        String key = request.getCacheKey();
        // Without an explicit key, one is built as url#width#height#config. The same URL at a
        // different size therefore caches separately, and the key also becomes the view tag.
        if (TextUtils.isEmpty(key)) {
            key = request.getUrl() + "#" + request.getWidth() + "#" + request.getHeight() + "#" + request.getBitmapConfig();
            request.setCacheKey(key);
            request.setViewTag(key);
        }
        boolean wantsBitmap = request.getResultType() == ResultType.BITMAP;
        // Only BITMAP requests check the memory cache, because it holds decoded bitmaps; BYTES
        // requests start at the disk cache.
        if (request.isCacheEnabled() && wantsBitmap) {
            Bitmap cached = factory.getMemoryCache().get(key);
            if (cached != null) {
                request.getResultCallback().onSuccess(new ImageResult(cached));
                return;
            }
        }
        byte[] data = request.isCacheEnabled() ? factory.getDiskCache().get(key) : null;
        if (data == null) {
            DataFetcher.FetchResult result = factory.getFetcher().call(new DataFetcher.FetchRequest(request.getUrl(), false));
            // Any status other than 200, or a missing body, ends the request with that status and
            // message.
            if (result.getStatus() != 200 || result.getData() == null) {
                request.addStep(new ErrorStep(result.getStatus(), result.getMsg(), null));
                return;
            }
            data = (byte[]) result.getData();
            // Only freshly fetched bytes are written to disk; bytes that came from the disk cache
            // are not rewritten.
            if (request.isCacheEnabled()) {
                factory.getDiskCache().put(key, data);
            }
        }
        if (!wantsBitmap) {
            request.getResultCallback().onSuccess(new ImageResult(data));
            return;
        }
        Bitmap decoded = factory.getDecoder().decode(data, factory.createParams(request));
        if (decoded == null) {
            // 1002 signals a decode failure, while fetch failures carry the fetch status instead.
            request.addStep(new ErrorStep(1002, "decode failed", null));
            return;
        }
        if (request.isCacheEnabled()) {
            factory.getMemoryCache().put(key, decoded);
        }
        request.getResultCallback().onSuccess(new ImageResult(decoded));
    }
}
