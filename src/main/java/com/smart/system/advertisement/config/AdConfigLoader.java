/*
 * Eager singleton that fills AdConfigStore from the JSON cached in AdCachePreferences, but only
 * while the in-memory map is empty, so it never overwrites a map that is already set. The flags
 * set by init and setReloadConfig appear only in the debug line logged when nothing is cached.
 */
package com.smart.system.advertisement.config;

import android.content.Context;
import android.text.TextUtils;

import com.smart.system.advertisement.common.prefs.AdCachePreferences;
import com.smart.system.advertisement.debug.AdLogger;

/**
 * 融合配置加载：配置随应用下发（JJAdManager.initConfigData），这里从本地缓存恢复
 */
public class AdConfigLoader {
    private static final String TAG = "AdConfigLoader";
    private static final AdConfigLoader INSTANCE = new AdConfigLoader();

    private boolean initialized;
    private boolean reloadConfig;

    private AdConfigLoader() {
    }

    public static AdConfigLoader getInstance() {
        return INSTANCE;
    }

    public void init() {
        initialized = true;
    }

    public void setReloadConfig(boolean reload) {
        reloadConfig = reload;
    }

    /**
     * 内存中没有配置时，用缓存的配置 JSON 填充
     */
    public void loadConfig(Context context) {
        if (!AdConfigStore.getConfigMap().isEmpty()) {
            return;
        }
        String json = AdCachePreferences.getInstance(context.getApplicationContext()).getConfigData();
        if (TextUtils.isEmpty(json)) {
            AdLogger.logDebug(TAG, "loadConfig -> no cached config, init=" + initialized + ", reload=" + reloadConfig);
            return;
        }
        try {
            AdConfigStore.parse(json);
        } catch (Exception e) {
            AdLogger.logError(TAG, "loadConfig --exception=" + e.getMessage());
        }
    }
}
