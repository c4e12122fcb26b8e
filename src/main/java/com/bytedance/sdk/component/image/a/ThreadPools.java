/*
 * Creates a fixed thread pool sized to the processor count, with at least two threads.
 */
package com.bytedance.sdk.component.image.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
    public static ExecutorService create() {
        return Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
    }
}
