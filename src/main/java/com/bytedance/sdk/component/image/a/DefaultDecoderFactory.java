/*
 * Builds the default Decoder, which decodes a byte array with BitmapFactory in the bitmap config
 * taken from ImageParams. When a width and a height above zero are wanted, it first reads only the
 * image bounds to choose a power-of-two downsampling factor.
 */
package com.bytedance.sdk.component.image.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bytedance.sdk.component.image.Decoder;
import com.bytedance.sdk.component.image.c.b.ImageParams;

public class DefaultDecoderFactory {
    public static Decoder create() {
        return new Decoder() {
            @Override
            public Bitmap decode(byte[] data, ImageParams params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = params.getConfig();
                // A zero or negative width or height skips the bounds pass, and the image is
                // decoded at full size.
                if (params.getWidth() > 0 && params.getHeight() > 0) {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    // Example: a 1000x800 image wanted at 300x200 gets 2, because 500x400 still
                    // covers the target but 250x200 is narrower than 300.
                    options.inSampleSize = sampleSize(options.outWidth, options.outHeight, params.getWidth(), params.getHeight());
                    // Must be reset here; otherwise the second decode would again read only bounds
                    // and return no bitmap.
                    options.inJustDecodeBounds = false;
                }
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
        };
    }

    // largest power of two that keeps the image at least as big as the wanted size
    private static int sampleSize(int outWidth, int outHeight, int width, int height) {
        int size = 1;
        // Both sides are tested, so the factor stops growing as soon as either side would fall
        // below its target.
        while (outWidth / (size * 2) >= width && outHeight / (size * 2) >= height) {
            size *= 2;
        }
        return size;
    }
}
