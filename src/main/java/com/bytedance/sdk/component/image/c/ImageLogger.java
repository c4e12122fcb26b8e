/*
 * Forwards info and error messages, with or without a tag, to one shared static Logger; until
 * setLogger supplies one, every call is silently dropped.
 */
package com.bytedance.sdk.component.image.c;

import com.bytedance.sdk.component.image.Logger;

public class ImageLogger {
    private static Logger logger;

    /**
     * Replaces the shared logger for all callers, and passing null turns logging off again.
     */
    public static void setLogger(Logger logger) {
        ImageLogger.logger = logger;
    }

    public static void logInfo(String msg) {
        if (logger != null) {
            logger.logInfo(msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (logger != null) {
            logger.logInfo(tag, msg);
        }
    }

    public static void logError(String msg) {
        if (logger != null) {
            logger.logError(msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (logger != null) {
            logger.logError(tag, msg);
        }
    }
}
