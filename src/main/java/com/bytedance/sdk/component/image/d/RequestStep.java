package com.bytedance.sdk.component.image.d;

import com.bytedance.sdk.component.image.c.ImageRequest;

/**
 * One step of a request, run on the executor thread.
 */
public interface RequestStep {
    String getName();

    void execute(ImageRequest request);
}
