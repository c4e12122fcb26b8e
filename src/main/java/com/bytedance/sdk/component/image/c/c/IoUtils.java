/*
 * Closes a possibly null Closeable and drops any IOException that close throws.
 */
package com.bytedance.sdk.component.image.c.c;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
