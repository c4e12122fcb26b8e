/*
 * Broadcast receiver that only writes each received intent's action to the debug log, whatever
 * actions it is registered for.
 */
package com.smart.system.advertisement.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smart.system.advertisement.debug.AdLogger;

/**
 * 亮屏/灭屏/解锁广播
 */
public class ScreenStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AdLogger.logDebug("ScreenStatusReceiver", "onReceive -> " + intent.getAction());
    }
}
