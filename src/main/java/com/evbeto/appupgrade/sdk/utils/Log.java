/*
 * Wraps android.util.Log and prefixes every tag with a fixed SDK string. d, i, w and e with a
 * message write only when DebugFlags reports debug mode, read once at class load; eForce, wForce
 * and e with a Throwable always write.
 */
package com.evbeto.appupgrade.sdk.utils;

import com.evbeto.appupgrade.sdk.config.DebugFlags;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

/**
 * 封装Android SDK里的Log系统
 */
public class Log {
    private static final boolean DEBUG = DebugFlags.isDebug();
    private static final String TAG = "Smart_AppUpgrade_Sdk --> 1.0.20: ";


    public static void d(String tag, String info) {
        if (!DEBUG) {
            return;
        }
        android.util.Log.d(TAG + tag, info);
    }

    public static void e(String tag, String info) {
        if (!DEBUG) {
            return;
        }
        android.util.Log.e(TAG + tag, info);
    }

    public static void eForce(String tag, Throwable tr) {
        android.util.Log.e(TAG + tag, getStackTraceString(tr));
    }

    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }
        // Walks the cause chain; if any link is an UnknownHostException the trace is dropped and
        // an empty string is returned.
        for (Throwable p = t; p != null; p = p.getCause()) {
            if (p instanceof UnknownHostException) {
                return "";
            }
        }

        // Otherwise the full printed trace, causes included, is captured into a string.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static void i(String tag, String info) {
        if (!DEBUG) {
            return;
        }
        android.util.Log.i(TAG + tag, info);
    }

    public static void w(String tag, String info) {
        if (!DEBUG) {
            return;
        }
        wForce(tag, info);
    }

    public static void wForce(String tag, String info) {
        android.util.Log.w(TAG + tag, info);
    }

    public static void e(String tag, Throwable tr) {
        eForce(tag, tr);
    }
}
