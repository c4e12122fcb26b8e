/*
 * Lazily created process-wide singleton of a NoopAdManager subtype, using double-checked locking
 * on the class with a volatile field.
 */
package com.smart.system.advertisement.bmob;

import com.smart.system.advertisement.noop.NoopAdManager;

/**
 * Bmob广告适配器：本应用未集成Bmob SDK，同 NoopAdManager，所有请求都回调失败
 */
public class BmobAdManager extends NoopAdManager {
    private static volatile BmobAdManager instance;

    private BmobAdManager() {
    }

    public static BmobAdManager getInstance() {
        if (instance == null) {
            synchronized (BmobAdManager.class) {
                if (instance == null) {
                    instance = new BmobAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gives null until getInstance has been called once; it never creates the instance.
     */
    public static BmobAdManager peekInstance() {
        return instance;
    }
}
