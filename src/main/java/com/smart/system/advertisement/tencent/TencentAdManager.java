/*
 * Lazily created process-wide singleton of a NoopAdManager subtype, built with double-checked
 * locking on the class and a volatile field.
 */
package com.smart.system.advertisement.tencent;

import com.smart.system.advertisement.noop.NoopAdManager;

/**
 * 腾讯广点通广告适配器：本应用未集成腾讯广点通 SDK，同 NoopAdManager，所有请求都回调失败
 */
public class TencentAdManager extends NoopAdManager {
    private static volatile TencentAdManager instance;

    private TencentAdManager() {
    }

    public static TencentAdManager getInstance() {
        if (instance == null) {
            synchronized (TencentAdManager.class) {
                if (instance == null) {
                    instance = new TencentAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once; it never creates the instance.
     */
    public static TencentAdManager peekInstance() {
        return instance;
    }
}
