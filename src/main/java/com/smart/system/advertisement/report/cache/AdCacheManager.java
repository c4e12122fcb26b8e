/*
 * Lazily created singleton that buffers stats events as strings until flush writes them to the log
 * or clear drops them; add, clear and flush's snapshot all lock on the instance.
 */
package com.smart.system.advertisement.report.cache;

import android.content.Context;

import com.smart.system.advertisement.debug.AdLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计事件缓存：事件先缓存，flush 时逐条写入 SDK 日志
 */
public class AdCacheManager {
    private static final String TAG = "AdStats";
    private static volatile AdCacheManager instance;

    private final List<String> events = new ArrayList<>();
    private String appId = "";

    private AdCacheManager() {
    }

    public static AdCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public synchronized void add(int eventCode, List<String> values) {
        // Each event is the code, a space and the list's toString; for example, code 5 with values
        // a and b gives "5 [a, b]".
        events.add(eventCode + " " + values);
    }

    /**
     * 输出并清空缓存的事件
     */
    public void flush() {
        List<String> out;
        synchronized (this) {
            // Copying and clearing under the lock, then logging outside it, keeps add callers from
            // waiting on log output and ensures events added mid-flush are neither lost nor logged
            // twice.
            out = new ArrayList<>(events);
            events.clear();
        }
        for (String event : out) {
            AdLogger.logDefault(TAG, "appId=" + appId + " event=" + event);
        }
    }

    /**
     * 丢弃缓存的事件
     */
    public synchronized void clear() {
        events.clear();
    }
}
