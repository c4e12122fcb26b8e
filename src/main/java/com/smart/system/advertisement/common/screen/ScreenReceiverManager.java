/*
 * Eager singleton that registers one ScreenStatusReceiver for user-present broadcasts and
 * unregisters it; a non-null field marks it as registered.
 */
package com.smart.system.advertisement.common.screen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.smart.system.advertisement.common.receiver.ScreenStatusReceiver;

/**
 * 注册/注销解锁广播
 */
public class ScreenReceiverManager {
    private static final ScreenReceiverManager INSTANCE = new ScreenReceiverManager();
    private ScreenStatusReceiver receiver;

    private ScreenReceiverManager() {
    }

    public static ScreenReceiverManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context) {
        if (receiver == null) {
            receiver = new ScreenStatusReceiver();
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        }
    }

    public synchronized void unregister(Context context) {
        if (receiver != null) {
            // Must be given the same context used in register, because Android throws
            // IllegalArgumentException when unregistering a receiver that is not registered on
            // that context.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
