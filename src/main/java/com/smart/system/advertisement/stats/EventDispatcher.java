/*
 * Forwards each event to the third-party reporter and then the internal reporter, with either a
 * string sub-key or parameters converted to a map.
 */
package com.smart.system.advertisement.stats;

import android.content.Context;

/**
 * 事件传递类（支持三方或内部传递）
 */

public class EventDispatcher {

    public static final String TAG = "b";
    public static void forwardEvent(Context context, String event, String subKey) {
        ThirdPartyReporter.report(context, event, subKey);
        InternalReporter.report(context, event, subKey);
    }

    public static void forwardEventParams(Context context, String event, ReportParams subKey) {
        // A null subKey throws here, before either reporter is called; toMap runs once for each
        // reporter.
        ThirdPartyReporter.report(context, event, subKey.toMap());
        InternalReporter.report(context, event, subKey.toMap());
    }
}
