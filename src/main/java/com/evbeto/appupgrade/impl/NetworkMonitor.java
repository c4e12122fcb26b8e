/*
 * Process-wide singleton that keeps a list of network listeners. While a receiver is registered,
 * it tells each listener whether the network is available whenever a connectivity broadcast
 * arrives. The list is copy-on-write, so listeners can be added or removed while a notification
 * loop is running. Registering and unregistering are synchronized and guard a single receiver
 * field, so a second register without an unregister does nothing.
 */
package com.evbeto.appupgrade.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evbeto.appupgrade.sdk.net.HttpUtils;
import com.evbeto.appupgrade.sdk.utils.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听网络连通变化（CONNECTIVITY_ACTION），通知所有监听者；只注册一个广播接收者。
 */
public class NetworkMonitor {
    private static final String TAG = "NetworkMonitor";
    private static NetworkMonitor instance;

    /**
     * Iteration works on a snapshot, so a listener removed during notifyListeners can still
     * receive that round's call.
     */
    private final List<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver receiver;

    private NetworkMonitor() {
    }

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public void addListeners(NetworkStateListener... stateListeners) {
        for (NetworkStateListener listener : stateListeners) {
            // Null entries and listeners already in the list are skipped; passing the same
            // listener twice in one call adds it once.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(NetworkStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * 注册接收者并报告当前的网络状态（系统保存的粘性广播会自行送达，此时不重复报告）
     */
    public synchronized void registerReceiver(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    notifyListeners(context);
                }
            }
        };
        Intent sticky = context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (sticky == null) {
            notifyListeners(context);
        }
    }

    public synchronized void unregisterReceiver(Context context) {
        if (receiver == null) {
            return;
        }
        context.unregisterReceiver(receiver);
        // Cleared so that a later registerReceiver can create and register a fresh receiver.
        receiver = null;
    }

    private void notifyListeners(Context context) {
        // Availability is computed once per broadcast, and every listener gets the same value.
        boolean available = HttpUtils.isNetworkAvailable(context);
        Log.d(TAG, "network available = " + available);
        for (NetworkStateListener listener : listeners) {
            listener.onNetworkStateChange(context, available);
        }
    }
}
