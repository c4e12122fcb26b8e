/*
 * Lazily created process-wide singleton of a NoopAdManager subtype, using double-checked locking
 * on the class with a volatile field.
 */
package com.smart.system.advertisement.xiaomi;

import com.smart.system.advertisement.noop.NoopAdManager;

/**
 * 小米广告适配器：本应用未集成小米 SDK，同 NoopAdManager，所有请求都回调失败
 */
public class XiaomiAdManager extends NoopAdManager {
    private static volatile XiaomiAdManager instance;

    private XiaomiAdManager() {
    }

    public static XiaomiAdManager getInstance() {
        if (instance == null) {
            synchronized (XiaomiAdManager.class) {
                if (instance == null) {
                    instance = new XiaomiAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has been called once and never creates the instance.
     */
    public static XiaomiAdManager peekInstance() {
        return instance;
    }
}
