/*
 * Lazily created singleton that keeps the cached config JSON both in memory and in a private
 * SharedPreferences file. configData is null until first loaded, and getConfigData loads it on
 * demand; after that, a missing entry reads as an empty string.
 */
package com.smart.system.advertisement.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存的融合配置 JSON
 */
public class AdCachePreferences {
    private static final String PREFS_NAME = "smart_ad_config";
    private static final String KEY_CONFIG = "config_data";
    private static volatile AdCachePreferences instance;

    private final SharedPreferences prefs;
    private String configData;

    private AdCachePreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AdCachePreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (AdCachePreferences.class) {
                if (instance == null) {
                    // Holding the application context keeps the singleton from retaining an
                    // Activity.
                    instance = new AdCachePreferences(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 读取缓存的配置
     */
    public void load() {
        configData = prefs.getString(KEY_CONFIG, "");
    }

    public String getConfigData() {
        if (configData == null) {
            load();
        }
        return configData;
    }

    public void setConfigData(String json) {
        configData = json;
        // apply persists asynchronously while the in-memory value changes at once, so reads in
        // this process see the new JSON immediately.
        prefs.edit().putString(KEY_CONFIG, json).apply();
    }
}
