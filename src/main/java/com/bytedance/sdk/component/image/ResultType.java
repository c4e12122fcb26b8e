package com.bytedance.sdk.component.image;

public enum ResultType {
    /** decoded Bitmap */
    BITMAP,
    /** raw bytes as fetched */
    BYTES
}
