/*
 * Hands out a new HttpUrlFetcher as the DataFetcher on each create call.
 */
package com.bytedance.sdk.component.image.b;

import com.bytedance.sdk.component.image.DataFetcher;

public class HttpUrlFetcherFactory {
    public static DataFetcher create() {
        return new HttpUrlFetcher();
    }
}
