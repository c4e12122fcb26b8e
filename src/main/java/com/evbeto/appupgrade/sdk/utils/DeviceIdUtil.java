/*
 * Returns one identifier string for the device, trying telephony IDs first and then weaker
 * fallbacks, and stopping at the first non-empty value. On API 26 and up it asks for the IMEI of
 * slot 0 then slot 1; below that it uses getDeviceId for the same slots. The fallback chain then
 * tries MEID by slot, a list of system properties, ANDROID_ID with an aid- prefix and finally a
 * random UUID with a uid- prefix. Each lookup catches its own exceptions and yields an empty or
 * null value so the chain moves on.
 */
package com.evbeto.appupgrade.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceIdUtil {
    /**
     * Checked in insertion order by readImeiProperty; the first key with a non-empty value wins.
     */
    private static final List<String> imeiPropertyKeys = new ArrayList<>();
    /**
     * Class-wide monitor so only one getDeviceIdentifier call runs the lookup chain at a time.
     */
    private static Object lock = new Object();

    static {
        imeiPropertyKeys.add("persist.sys.imei_for_y3");
        imeiPropertyKeys.add("persist.sys.imei1_for_y3");
        imeiPropertyKeys.add("persist.sys.meid_for_y3");
        imeiPropertyKeys.add("persist.radio.imei");
        imeiPropertyKeys.add("persist.radio.imei1");
        imeiPropertyKeys.add("persist.radio.meid");
    }

    private static String readImeiProperty() {
        for (String key : imeiPropertyKeys) {
            String imei = getSystemProperty(key);
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        }
        return "";
    }

    private static String getImeiOfEitherSlot(Context context) {
        String imei = getImeiBySlot(context, 0);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        imei = getImeiBySlot(context, 1);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return null;
    }

    private static String getDeviceIdOfEitherSlot(Context context) {
        String id = getDeviceIdBySlot(context, 0);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = getDeviceIdBySlot(context, 1);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        return null;
    }

    public static String getDeviceIdentifier(Context context) {
        synchronized (lock) {
            String id;
            // TelephonyManager.getImei(int) exists from API 26, which is why the IMEI path is
            // limited to those versions.
            if (Build.VERSION.SDK_INT >= 26) {
                id = getImeiOfEitherSlot(context);
                if (!TextUtils.isEmpty(id)) {
                    return id;
                }
            } else {
                id = getDeviceIdOfEitherSlot(context);
                if (!TextUtils.isEmpty(id)) {
                    return id;
                }
            }

            id = getFallbackDeviceId(context);
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
            // Returned only if the whole fallback chain ends with an empty or null value.
            return "00000000000000";
        }
    }

    private static String getFallbackDeviceId(Context context) {
        String fallBackId = getMeidBySlot(context, 0);
        if (!TextUtils.isEmpty(fallBackId)) {
            return fallBackId;
        }
        fallBackId = getMeidBySlot(context, 1);

        if (!TextUtils.isEmpty(fallBackId)) {
            return fallBackId;
        }
        fallBackId = readImeiProperty();
        if (!TextUtils.isEmpty(fallBackId)) {
            return fallBackId;
        }
        fallBackId = getAndroidId(context);
        if (!TextUtils.isEmpty(fallBackId)) {
            return fallBackId;
        }
        // The UUID is new on each call, so when the chain reaches this step the identifier differs
        // from one call to the next.
        fallBackId = generateUuidId();
        if (!TextUtils.isEmpty(fallBackId)) {
            return fallBackId;
        }
        return null;
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            // The second argument is the default, so an unset property comes back as an empty
            // string and readImeiProperty moves to the next key.
            return (String) method.invoke(null, key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(id)) {
                // The aid- prefix keeps values from this source distinguishable from telephony
                // IDs.
                id = "aid-" + id;
                return id;
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    private static String generateUuidId() {
        try {
            return "uid-" + UUID.randomUUID().toString();
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    private static String getMeidBySlot(Context context, int slot) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getMeid(int) exists only from API 26, so older versions get an empty string and the
            // chain goes on to the system properties.
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                return telephonyManager.getMeid(slot);
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint({"NewApi", "MissingPermission"})
    private static String getImeiBySlot(Context context, int slot) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei may return null, which callers handle through TextUtils.isEmpty; a
            // SecurityException from a missing phone-state permission is caught and leaves the
            // empty start value.
            imei = telephonyManager.getImei(slot);
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    private static String getDeviceIdBySlot(Context context, int slot) {
        String deviceId = "";
        TelephonyManager tm;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reached only below API 26 through getDeviceIdOfEitherSlot; on failure deviceId keeps
            // its empty start value.
            deviceId = tm.getDeviceId(slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }
}
