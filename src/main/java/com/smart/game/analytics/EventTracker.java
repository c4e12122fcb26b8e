/*
 * Formats analytics events into single info-level log lines. The four methods differ only in how
 * the event id and its data are joined.
 */
package com.smart.game.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * 统计事件。代码中没有接入统计SDK，事件写入日志（tag "EventTracker"）。
 */
public class EventTracker {
    private static final String TAG = "EventTracker";

    public static void logEventWithParams(Context context, String eventId, String... params) {
        // Params are comma-joined, e.g. ("start", "a", "b") logs "start a,b".
        Log.i(TAG, eventId + " " + TextUtils.join(",", params));
    }

    public static void logEventDetail(Context context, String eventId, String detail) {
        Log.i(TAG, eventId + " detail:" + detail);
    }

    public static void logEventWithCount(Context context, String eventId, String label, int count) {
        Log.i(TAG, eventId + " " + label + "=" + count);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, eventId + " " + label);
    }
}
