/*
 * Builds a browser-style user-agent string from device brand, model, locale, Android release, a
 * hashed device identifier and the build display id, and keeps the first result in a static field.
 * getUserAgent and getCachedUserAgent return the cached copy, and only the first of them builds
 * it; buildUserAgent itself builds anew on each call and does not touch the cache.
 */
package com.smart.system.advertisement.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evbeto.appupgrade.sdk.utils.DeviceIdUtil;
import com.evbeto.appupgrade.sdk.utils.Md5Util;
import com.smart.system.advertisement.debug.AdLogger;

import java.util.Locale;

/**
 * Builds the user-agent string once and caches it.
 */
public class UserAgentCacheUtil {

    /**
     * Null until the first getCachedUserAgent call, then returned unchanged, so a later locale
     * change is not reflected.
     */
    private static String cachedUserAgent;

    public static  String getUserAgent(Context context) {
        return  getCachedUserAgent(context);
    }
        /**
         * Synchronized, so concurrent first calls build and store the string only once.
         */
        public static synchronized String getCachedUserAgent(Context context) {
        if (null == cachedUserAgent) {
            cachedUserAgent = buildUserAgent(context);
        }
        return cachedUserAgent;
    }
    public static String buildUserAgent(Context context) {
        String m_uniqueID = DeviceIdUtil.getDeviceIdentifier(context);
        // The MD5 hash of the device identifier, not the identifier itself, goes into the Id/
        // part.
        m_uniqueID = Md5Util.md5OfString(m_uniqueID);
        String brand = android.os.Build.BRAND;
        if(TextUtils.isEmpty(brand)){
            brand = "unknown";
        }
        String model = android.os.Build.MODEL;
        if(TextUtils.isEmpty(model)||"unknown".equals(model)){
            model = "phone";
        }
        // For example, brand "Foo" with model "Bar 2" becomes "Foo-Bar_2".
        String mobile = brand + "-" + model;
        if (!TextUtils.isEmpty(mobile)) {
            mobile = mobile.replaceAll(" ", "_");
        }

        String model0 = android.os.Build.MODEL;
        // The raw model with spaces replaced; unlike model above it gets no "phone" fallback.
        if (!TextUtils.isEmpty(model0) && !model0.equals(mobile)) {
            model0 = model0.replaceAll(" ", "_");
        }
        Locale locale = Locale.getDefault();
        // For example, an English locale for the US gives "en-us".
        String localeName = locale.getLanguage () + "-" + locale.getCountry ().toLowerCase ();
        if (TextUtils.isEmpty(localeName)) {
            localeName = "zh-cn";
        }


        String androidVersion = android.os.Build.VERSION.RELEASE;
        if(TextUtils.isEmpty(androidVersion)){
            androidVersion = "x.x";
        }
        String uaString = "Mozilla/5.0 (Linux; U; Android " + androidVersion + "; " + localeName + ";" + mobile + "/" + model0 + " Build/IMM76D) AppleWebKit534.30(KHTML,like Gecko)Version/4.0 Mobile Safari/534.30";

        // The hashed id is appended after a single space, and " RV/" plus Build.DISPLAY follows on
        // every call.
        if (uaString != null && !uaString.isEmpty()) {
            if (uaString.endsWith(" ")) {
                uaString = uaString + "Id/" + m_uniqueID;
            } else {
                uaString = uaString + " Id/" + m_uniqueID;
            }
        }
        uaString = uaString + " RV/" + Build.DISPLAY;
        AdLogger.logDebug("UserAgentCacheUtil","getUaString uacontent:"+uaString);
        return uaString;
    }
}
