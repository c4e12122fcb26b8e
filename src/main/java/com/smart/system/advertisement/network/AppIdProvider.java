/*
 * Uses the calling app's package name as its ID.
 */
package com.smart.system.advertisement.network;

import android.content.Context;

/**
 * 接入应用的ID（统计用）：应用包名
 */
public class AppIdProvider {
    public static String getAppId(Context context) {
        return context.getPackageName();
    }
}
