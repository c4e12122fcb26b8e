package com.bytedance.sdk.component.image;

/**
 * Log sink of the image component, set through ImageConfig.
 */
public interface Logger {
    void logInfo(String msg);

    void logInfo(String tag, String msg);

    void logError(String msg);

    void logError(String tag, String msg);
}
