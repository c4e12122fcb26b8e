/*
 * Lazily created process-wide singleton of a NoopAdManager subtype, built with double-checked
 * locking on the class and a volatile field.
 */
package com.smart.system.advertisement.baidu;

import com.smart.system.advertisement.noop.NoopAdManager;

/**
 * 百度广告适配器：本应用未集成百度 SDK，同 NoopAdManager，所有请求都回调失败
 */
public class BaiduAdManager extends NoopAdManager {
    private static volatile BaiduAdManager instance;

    private BaiduAdManager() {
    }

    public static BaiduAdManager getInstance() {
        if (instance == null) {
            synchronized (BaiduAdManager.class) {
                if (instance == null) {
                    instance = new BaiduAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once and never creates the instance itself.
     */
    public static BaiduAdManager peekInstance() {
        return instance;
    }
}
