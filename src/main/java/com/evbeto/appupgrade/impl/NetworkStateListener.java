/*
 * Callback with the context and whether the network is now available.
 */
package com.evbeto.appupgrade.impl;

import android.content.Context;

/**
 * 网络连通状态变化
 */
public interface NetworkStateListener {
    void onNetworkStateChange(Context context, boolean available);
}
