/*
 * Fluent builder for one image request: each setter returns the builder so settings chain, and the
 * request ends with start, which reports through a ResultCallback, or into, which targets an
 * ImageView; both return an ImageTask.
 */
package com.bytedance.sdk.component.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageRequestBuilder {
    ImageRequestBuilder setUrl(String url);

    ImageRequestBuilder setTag(String tag);

    ImageRequestBuilder setScaleType(ImageView.ScaleType scaleType);

    ImageRequestBuilder setBitmapConfig(Bitmap.Config bitmapConfig);

    ImageRequestBuilder setWidth(int width);

    ImageRequestBuilder setHeight(int height);

    ImageRequestBuilder setResultType(ResultType resultType);

    ImageRequestBuilder setStepListener(StepListener stepListener);

    ImageRequestBuilder setIgnoreCache(boolean ignoreCache);

    ImageTask start(ResultCallback callback);

    ImageTask into(ImageView view);
}
