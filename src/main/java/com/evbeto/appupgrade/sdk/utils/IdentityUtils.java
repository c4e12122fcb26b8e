/*
 * Returns an install-wide random identifier, created on first request and kept in its own
 * preference file.
 */
package com.evbeto.appupgrade.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 伪ID：首次使用时随机生成并保存，不含设备信息
 */
public class IdentityUtils {
    private static final String PREF_NAME = "app_upgrade_identity";
    private static final String KEY_FAKE_ID = "fake_id";

    /**
     * synchronized stops two first-time callers from each creating a different id. apply updates
     * the in-memory preferences at once, so later calls read the stored 32-character value even
     * before the disk write ends.
     */
    public static synchronized String getFakeId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_FAKE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_FAKE_ID, id).apply();
        }
        return id;
    }
}
