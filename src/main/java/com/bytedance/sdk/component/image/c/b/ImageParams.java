/*
 * Immutable holder of the target size, scale type and bitmap config for one decode.
 */
package com.bytedance.sdk.component.image.c.b;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Parameters the decoder works with.
 */
public class ImageParams {
    public static ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.FIT_CENTER;
    public static Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;

    private final int width;
    private final int height;
    private final ImageView.ScaleType scaleType;
    /**
     * Passed to BitmapFactory as the preferred config, so it decides the pixel format of decoded
     * bitmaps.
     */
    private final Bitmap.Config config;

    /**
     * Width and height are taken as given; the default decoder downsamples only when both are
     * above zero.
     */
    public ImageParams(int width, int height, ImageView.ScaleType scaleType, Bitmap.Config config) {
        this.width = width;
        this.height = height;
        this.scaleType = scaleType;
        this.config = config;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public Bitmap.Config getConfig() {
        return config;
    }
}
