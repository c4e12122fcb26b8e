/*
 * String get and put contract that PreferenceStore implements.
 */
package com.evbeto.appupgrade.sdk.storage;

/**
 * 键值存储
 */
public interface KeyValueStore {
    String getString(String key, String defValue);

    void putString(String key, String value);
}
