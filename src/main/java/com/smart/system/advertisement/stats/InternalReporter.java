/*
 * Static reporting entry points: isEnabled always returns false, and both report overloads have
 * empty bodies.
 */
package com.smart.system.advertisement.stats;

import android.content.Context;

import java.util.Map;

/**
 * 内部事件上报：本应用未接入内部统计，不上报
 */
public class InternalReporter {
    public static boolean isEnabled() {
        return false;
    }

    public static void report(Context context, String event, String subKey) {
    }

    public static void report(Context context, String event, Map<String, String> params) {
    }
}
