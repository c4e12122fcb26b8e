/*
 * Resolves the check URL. A non-empty override set through setCheckUrl wins; otherwise the string
 * resource is read. Setting null or an empty string brings back the resource value.
 */
package com.evbeto.appupgrade.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.evbeto.appupgrade.sdk.R;

/**
 * 升级服务器地址。默认取字符串资源 upgrade_check_url（res/values/upgrade.xml）；
 * setCheckUrl 可改指向其它服务器（如测试中在随机端口启动的本地服务器）。
 */
public class UrlConfig {
    /**
     * Volatile, so an override set on one thread is seen by jobs reading it on others.
     */
    private static volatile String checkUrl;

    public static void setCheckUrl(String url) {
        checkUrl = url;
    }

    public static String getCheckUrl(Context context) {
        if (!TextUtils.isEmpty(checkUrl)) {
            return checkUrl;
        }
        return context.getString(R.string.upgrade_check_url);
    }
}
