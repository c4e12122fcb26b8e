/*
 * Contract for a string-keyed cache of raw byte arrays, with get and put.
 */
package com.bytedance.sdk.component.image;

public interface DiskCache {
    byte[] get(String key);

    void put(String key, byte[] data);
}
