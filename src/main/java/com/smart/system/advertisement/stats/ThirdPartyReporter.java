/*
 * Static reporting entry points in which isEnabled always returns false and both report overloads
 * have empty bodies.
 */
package com.smart.system.advertisement.stats;

import android.content.Context;

import java.util.Map;

/**
 * 三方事件上报：本应用未接入三方统计，不上报
 */
public class ThirdPartyReporter {
    public static boolean isEnabled() {
        return false;
    }

    public static void report(Context context, String event, String subKey) {
    }

    public static void report(Context context, String event, Map<String, String> params) {
    }
}
