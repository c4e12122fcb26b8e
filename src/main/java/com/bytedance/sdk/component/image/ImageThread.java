package com.bytedance.sdk.component.image;

/**
 * Thread the result callback runs on.
 */
public enum ImageThread {
    MAIN
}
