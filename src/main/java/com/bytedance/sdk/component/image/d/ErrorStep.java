/*
 * A request step that ends a request as failed. Running it hands the stored code, message and
 * throwable to the request's result callback and reads nothing else from the request.
 */
package com.bytedance.sdk.component.image.d;

import com.bytedance.sdk.component.image.c.ImageRequest;

public class ErrorStep implements RequestStep {
    private final int code;
    private final String message;
    private final Throwable throwable;

    public ErrorStep(int code, String message, Throwable throwable) {
        this.code = code;
        this.message = message;
        this.throwable = throwable;
    }

    @Override
    public String getName() {
        return "error";
    }

    @Override
    public void execute(ImageRequest request) {
        request.getResultCallback().onFailed(code, message, throwable);
    }
}
