package com.bytedance.sdk.component.image;

import android.graphics.Bitmap;

import com.bytedance.sdk.component.image.c.b.ImageParams;

public interface Decoder {
    /** @return the bitmap, or null when the data cannot be decoded */
    Bitmap decode(byte[] data, ImageParams params);
}
