package com.evbeto.appupgrade.sdk.config;

/**
 * 日志开关：adb shell setprop log.tag.AppUpgrade DEBUG 后打开
 */
public class DebugFlags {
    private static final String TAG = "AppUpgrade";

    public static boolean isDebug() {
        return android.util.Log.isLoggable(TAG, android.util.Log.DEBUG);
    }
}
