/*
 * Wraps one private SharedPreferences file per name as the upgrade SDK's KeyValueStore, and adds
 * int access and clear. Every write is committed synchronously before the call returns.
 */
package com.evbeto.appupgrade.sdk.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.evbeto.appupgrade.sdk.storage.KeyValueStore;

/**
 * 升级SDK的SharedPreferences，每个包名一个文件
 */
public class PreferenceStore implements KeyValueStore {
    private final SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        // The file name is the prefix plus the given name, e.g. name "123" opens
        // "app_upgrade_123", so each name gets its own file.
        preferences = context.getSharedPreferences("app_upgrade_" + name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    @Override
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    @Override
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
