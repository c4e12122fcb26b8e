/*
 * Receives a request's outcome: a result on success, or code, message and cause.
 */
package com.bytedance.sdk.component.image;

public interface ResultCallback {
    void onSuccess(ImageResult result);

    void onFailed(int code, String msg, Throwable t);
}
