/*
 * Lazily created singleton over a private SharedPreferences file that counts requests and shows
 * per (adId, posId) pair and keeps a last-time stamp for callers' day checks. Each pair's keys are
 * "req_", "time_" and "show_" followed by adId, an underscore and posId; for example, adId "a" and
 * posId "p" give "req_a_p".
 */
package com.smart.system.advertisement.storage.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;

/**
 * 当天的广告请求/展示记录，按 (配置项ID, 平台广告位ID) 记录；跨天由调用方清空
 */
public class AdCacheStore {
    private static final String PREFS_NAME = "smart_ad_daily";
    private static final String KEY_LAST_TIME = "last_time";
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private static volatile AdCacheStore instance;

    private final SharedPreferences prefs;

    private AdCacheStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AdCacheStore getInstance(Context context) {
        if (instance == null) {
            synchronized (AdCacheStore.class) {
                if (instance == null) {
                    instance = new AdCacheStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static boolean isSameDay(long time1, long time2, TimeZone timeZone) {
        // Shifts each instant by the zone's offset at that instant and integer-divides by one day
        // to compare local day numbers; for example, at UTC+8, 55,800,000 ms (23:30 local) gives
        // day 0 and 59,400,000 ms (00:30 local) gives day 1, so they differ.
        return (time1 + timeZone.getOffset(time1)) / DAY_MILLIS == (time2 + timeZone.getOffset(time2)) / DAY_MILLIS;
    }

    public long getLastTime() {
        return prefs.getLong(KEY_LAST_TIME, 0);
    }

    public void setLastTime(long time) {
        prefs.edit().putLong(KEY_LAST_TIME, time).apply();
    }

    /**
     * 清空所有记录
     */
    public void clear() {
        // Also wipes last_time, so getLastTime reads 0 afterwards.
        prefs.edit().clear().apply();
    }

    /**
     * 记录一次请求：次数加一，更新请求时间
     */
    public synchronized void recordRequest(String adId, String posId) {
        // The method is synchronized so concurrent calls on this instance cannot both read the
        // same count and lose an increment.
        String key = key(adId, posId);
        prefs.edit().putInt("req_" + key, prefs.getInt("req_" + key, 0) + 1)
                .putLong("time_" + key, System.currentTimeMillis()).apply();
    }

    public int getRequestCount(String adId, String posId) {
        return prefs.getInt("req_" + key(adId, posId), 0);
    }

    public long getLastRequestTime(String adId, String posId) {
        return prefs.getLong("time_" + key(adId, posId), 0);
    }

    public synchronized void increaseShowCount(String adId, String posId) {
        String key = "show_" + key(adId, posId);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    public int getShowCount(String adId, String posId) {
        return prefs.getInt("show_" + key(adId, posId), 0);
    }

    /**
     * 删除该广告的记录
     */
    public void removeCache(String adId, String posId) {
        String key = key(adId, posId);
        // last_time is left untouched here.
        prefs.edit().remove("req_" + key).remove("time_" + key).remove("show_" + key).apply();
    }

    private static String key(String adId, String posId) {
        return adId + "_" + posId;
    }
}
