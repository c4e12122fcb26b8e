package com.bytedance.sdk.component.image;

/**
 * Result of a request: a Bitmap for ResultType.BITMAP, otherwise the raw bytes.
 */
public class ImageResult {
    private final Object data;

    public ImageResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
