/*
 * Mutable holder of the proxy and the connect and read timeouts that ConnectionStrategyFactory
 * applies to each new connection.
 */
package com.evbeto.appupgrade.sdk.strategy.connection.config;

import java.net.Proxy;

/**
 * 连接参数
 */
public class ConnectionConfig {
    private Proxy proxy;
    /**
     * Timeouts are in milliseconds. The default of 0 makes HttpURLConnection wait without limit.
     */
    private int connectTimeout;
    private int readTimeout;

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
