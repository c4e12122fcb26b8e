/*
 * Lazily created singleton that registers, at most once, a receiver for package-added broadcasts,
 * and that receiver only logs each broadcast's action and data string.
 */
package com.smart.system.advertisement.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.smart.system.advertisement.debug.AdLogger;

/**
 * 应用安装广播（下载类广告安装完成）
 */
public class ReceiverManager {
    private static volatile ReceiverManager instance;
    private BroadcastReceiver receiver;

    private ReceiverManager() {
    }

    public static ReceiverManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ReceiverManager.class) {
                if (instance == null) {
                    instance = new ReceiverManager();
                }
            }
        }
        return instance;
    }

    public synchronized void register(Context context) {
        // A non-null receiver means registration already happened, so repeat calls return without
        // registering a second receiver.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AdLogger.logDebug("ReceiverManager", "onReceive -> " + intent.getAction() + " " + intent.getDataString());
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter matches
        // none of them.
        filter.addDataScheme("package");
        // Registering on the application context ties the receiver to the process rather than to
        // the caller's lifetime.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }
}
