/*
 * Detects an HTTP proxy from the JVM system properties and publishes it through two static fields.
 */
package com.evbeto.appupgrade.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 设备的HTTP代理设置
 */
public class NetworkUtils {
    public static String proxyHost;
    public static int proxyPort;

    /**
     * 读取系统代理（http.proxyHost / http.proxyPort），有代理时记入 proxyHost、proxyPort
     */
    public static boolean isUseProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(port)) {
            return false;
        }
        try {
            // proxyPort is written before the range check, so a port of "0" sets both fields yet
            // returns false. A non-numeric port returns false and keeps the previous values.
            proxyPort = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            return false;
        }
        proxyHost = host;
        return proxyPort > 0;
    }
}
