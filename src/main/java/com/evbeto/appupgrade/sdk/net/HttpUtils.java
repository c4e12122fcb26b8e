/*
 * Static helpers for the update service. They cover a connectivity check, building and signing the
 * version-check query, opening a download stream that can resume with a Range header, reading a
 * response stream into text, and adding a parameter only when it is non-null. Both network calls
 * go through HttpHelper.openStream.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.evbeto.appupgrade.common.utils.ApkCreater;
import com.evbeto.appupgrade.sdk.config.CtaConfig;
import com.evbeto.appupgrade.sdk.config.UrlConfig;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeParserException;
import com.evbeto.appupgrade.sdk.logic.CheckManager;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.utils.AppUtils;
import com.evbeto.appupgrade.sdk.utils.DeviceIdUtil;
import com.evbeto.appupgrade.sdk.utils.DeviceUtils;
import com.evbeto.appupgrade.sdk.utils.IdentityUtils;
import com.evbeto.appupgrade.sdk.utils.Log;
import com.evbeto.appupgrade.sdk.utils.Md5Util;
import com.evbeto.appupgrade.sdk.utils.NetworkUtils;
import com.smart.system.advertisement.network.UserAgentCacheUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    private static final String TAG = "HttpUtils";

    /**
     * True only when there is an active network and it reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }

        return false;
    }

    public static InputStream checkVersion(Context context, CheckManager.Request request,
                                           String packageName) {
        // Same as the four-argument form, with incremental upgrade allowed.
        return checkVersion(context, request, packageName, false);
    }




    /**
     * Builds the query from the target package's name, channel, version code and name, and from
     * device identifiers, operator prefix, language and network type. Any null value is left out
     * by putParam, and the stream is null when the server replies with a status other than 200 or
     * 206.
     */
    public static InputStream checkVersion(Context context, CheckManager.Request request,
                                           String packageName, boolean withOutIncUpgrade) {
        Log.d(TAG, "checkVersion");

        Context pkgContext = AppUtils.getPackageContext(context, packageName);
        //封装请求参数
        Map<String, String> params = new HashMap<String, String>();
        String pkg = pkgContext.getPackageName();
        String channel = request.getChannel();
        putParam("p", pkg, params);
        putParam("c", channel, params);
        // When the CTA config is open or in test mode, a fixed version code string is sent
        // whatever version is installed.
        if (CtaConfig.isOpen() || CtaConfig.isTest()) {
            putParam("vc", "edit_version_1.0", params);
        } else {
            String version = String.valueOf(AppUtils.getVersionCode(pkgContext));
            putParam("vc", version, params);
        }

        putParam("v", AppUtils.getVersionName(pkgContext), params);
        String fakeId = IdentityUtils.getFakeId(context);
        putParam("u", fakeId, params);

        String serialId = DeviceUtils.getSerialNumber();
        putParam("m", serialId, params);

        String deviceId = getDeviceId(context);
        putParam("d", deviceId, params);

        String mcc = DeviceUtils.getNetworkOperatorPrefix(pkgContext);
        putParam("mcc", mcc, params);

        String checkUrl = request.getCheckUrl();
        // pt is 1, with the installed APK's MD5, only when the caller allows it, the request asks
        // for it and both support checks pass; otherwise pt is 0 and md5 is empty.
        boolean isSupportInc = !withOutIncUpgrade && request.isIncUpgrade() && ApkCreater.hasIncSoFile()
                && AppUtils.isSupportIncUpgrade(pkgContext);
        Log.d(TAG, "isSupportInc= " + isSupportInc);
        String ptType;
        String md5 = "";
        if (isSupportInc) {
            ptType = String.valueOf(1);
            File oldFile = new File(AppUtils.getInstalledApkPath(pkgContext));
            md5 = Md5Util.md5OfFile(oldFile);

        } else {
            ptType = String.valueOf(0);
        }
        putParam("pt", ptType, params);
        putParam("md5", md5, params);
        putParam("lan", DeviceUtils.getLanguage(pkgContext), params);
        putParam("nt", String.valueOf(com.smart.system.advertisement.network.NetworkUtils.getNetworkType(context)), params);
        long requestTime = System.currentTimeMillis();
        String curTime = String.valueOf(requestTime);
        putParam("t", curTime, params);
        // The signature input is "pkg&channel&serial&t&APP_UPGRADE", using the same timestamp as
        // t. A null channel or serial is appended as the text "null" here even though putParam
        // leaves it out of the parameters.
        StringBuilder builder = new StringBuilder();
        builder.append(pkg).append("&").append(channel).append("&");
        builder.append(serialId).append("&").append(curTime).append("&");
        builder.append("APP_UPGRADE");
        String encode = builder.toString();
        encode = AppUtils.getSignature(encode);
        putParam("s", encode, params);
        // An empty request URL falls back to the configured check URL.
        if (TextUtils.isEmpty(checkUrl)) {
            checkUrl = UrlConfig.getCheckUrl(context);
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", UserAgentCacheUtil.getUserAgent(context));
        boolean useProxy = NetworkUtils.isUseProxy(context);
        // Asks for no gzip and uses the proxy only when NetworkUtils reports one.
        return HttpHelper.openStream(checkUrl, params, false , headers, useProxy, context);
    }

    private static String getDeviceId(Context context) {
        return DeviceIdUtil.getDeviceIdentifier(context);
    }

    /**
     * A non-zero curLen resumes with a header such as "bytes=600-" for curLen 600, while 0 sends
     * no Range and requests the whole file. No proxy or query parameters are used, and fileSize is
     * only logged.
     */
    public static InputStream openDownloadStream(Context context, String url, int curLen, int fileSize) {
        Log.d(TAG, "downloadApk curlen = " + curLen + "  fileSize = " + fileSize);
        Map<String, String> headers = new HashMap<String, String>();
        Log.d(TAG, "-------wifi download!");
        boolean useProxy = false;
        if (curLen != 0) {
            headers.put("Range", "bytes=" + curLen + "-");
        }
        String fakeId = IdentityUtils.getFakeId(context);
        headers.put("User-Agent", UserAgentCacheUtil.getUserAgent(context));
        return HttpHelper.openStream(url, null, false, headers, useProxy, context);
    }

    /**
     * Returns "" for a null stream. Each line is followed by '\n', so non-empty input ends with a
     * newline. Both the reader and the stream are closed in every case, and read errors become
     * AppUpgradeParserException.
     */
    public static String readStreamToString(InputStream inputStream) {
        if (inputStream == null) {
            Log.d(TAG, "inputStream is null return");
            return "";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            Log.d(TAG, "parse InputStream result: " + stringBuilder.toString());
        } catch (IOException e) {
            throw new AppUpgradeParserException("IOException parse");
        } finally {
            AppUtils.closeQuietly(reader);
            AppUtils.closeQuietly(inputStream);
        }
        return stringBuilder.toString();
    }

    public static void reportEvent(Context context, final int what, final NewVersion newVersion) {
    }

    /**
     * A null value or map is ignored, so the key is absent rather than empty.
     */
    public static void putParam(String key, String value, Map<String, String> params) {
        if (value != null && params != null) {
            params.put(key, value);
        }
    }
}
