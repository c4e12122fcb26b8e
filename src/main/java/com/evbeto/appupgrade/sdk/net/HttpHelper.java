/*
 * Opens an HTTP response stream through the connection strategy configured in AppUpgrade.
 * openStream appends query parameters, sets an optional HTTP proxy and 5-second connect and read
 * timeouts, then hands the connection to executeRequest. executeRequest applies the headers, runs
 * the request and returns the body stream only for status 200 or 206.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;
import android.net.Uri;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeNetException;
import com.evbeto.appupgrade.sdk.strategy.connection.Connection;
import com.evbeto.appupgrade.sdk.strategy.connection.config.ConnectionConfig;
import com.evbeto.appupgrade.sdk.utils.Log;
import com.evbeto.appupgrade.sdk.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.util.Map;

public class HttpHelper {

    private static final String TAG = "HttpHelper";

    public HttpHelper() {

    }

    /**
     * Returns null when the server answers with any other status. A malformed URL or an I/O
     * failure while creating the connection becomes AppUpgradeNetException.
     */
    public static InputStream openStream(String urlStr, Map<String, String> params,
                                         boolean acceptGzip, Map<String, String> header,
                                         boolean useProxy, Context context) {

        // With null params the URL is used as given; otherwise Uri.Builder appends each entry as
        // an encoded query parameter.
        if (params != null) {
            Uri.Builder builder = Uri.parse(urlStr).buildUpon();
            for (Map.Entry<String, String> p : params.entrySet()) {
                builder = builder.appendQueryParameter(p.getKey(), p.getValue());
            }

            urlStr = builder.build().toString();
        }

        try {
            ConnectionConfig config = new ConnectionConfig();
            Log.d(TAG, "请求地址：" + urlStr);

            if (useProxy) {
                // The proxy host and port come from NetworkUtils.
                config.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(NetworkUtils.proxyHost,
                        NetworkUtils.proxyPort)));
            }

            config.setConnectTimeout(5000);//set network connection timeout
            config.setReadTimeout(5000);//set data transmission timeout
            // AppUpgrade is looked up by the context's own package name, so the connection factory
            // is the one configured for that package.
            return executeRequest(AppUpgrade.with(context, context.getPackageName()).getConnectionStrategyFactory().createConnection(urlStr, config), acceptGzip, header);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            throw new AppUpgradeNetException("MalformedURLException create");
        } catch (IOException e2) {
            e2.printStackTrace();
            throw new AppUpgradeNetException("IOException create");
        }

    }

    /**
     * The caller owns the returned stream. The connection is disconnected on a non-success status
     * or an I/O error, and the gzip flag only adds the request header.
     */
    private static InputStream executeRequest(Connection conn, boolean acceptGzip,
                                              Map<String, String> headers) {
        if (null != headers) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        if (acceptGzip) {
            // Accept-Encoding:用于声明客户端支持的编码类型
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
        }

        Connection.Response response;
        try {
            response = conn.execute();
            int responseCode = response.getResponseCode();

            // 普通请求返回200，断点续传返回206
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                return response.getInputStream();
            } else {
                Log.d(TAG, "responseCode is not ok");
                conn.disconnect();
            }
        } catch (IOException e) {
            Log.d(TAG, "Catch an Exception: " + e.getMessage());
            // 释放连接后再抛出异常
            conn.disconnect();
            // Disconnects before throwing, so a failed request does not keep the connection open.
            throw new AppUpgradeNetException(101);
        }

        return null;
    }

}
