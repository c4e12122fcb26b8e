/*
 * Opens an HttpURLConnection for a URL with the proxy and timeouts of a ConnectionConfig, and
 * exposes it through the Connection interface.
 */
package com.evbeto.appupgrade.sdk.strategy.connection;

import com.evbeto.appupgrade.sdk.strategy.connection.config.ConnectionConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 创建基于 HttpURLConnection 的连接
 */
public class ConnectionStrategyFactory {

    public Connection createConnection(String url, ConnectionConfig config) throws IOException {
        URL u = new URL(url);
        // Without a configured proxy the system's default routing is used. The cast requires an
        // http or https URL.
        final HttpURLConnection conn = (HttpURLConnection) (config.getProxy() == null
                ? u.openConnection() : u.openConnection(config.getProxy()));
        conn.setConnectTimeout(config.getConnectTimeout());
        conn.setReadTimeout(config.getReadTimeout());
        return new Connection() {
            @Override
            public void setRequestProperty(String key, String value) {
                conn.setRequestProperty(key, value);
            }

            @Override
            public Response execute() throws IOException {
                // Reading the response code sends the request, so request properties must be set
                // before execute. The code is captured once for the Response.
                final int code = conn.getResponseCode();
                return new Response() {
                    @Override
                    public int getResponseCode() {
                        return code;
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        // HttpURLConnection throws an IOException here for error status codes such
                        // as 404, instead of returning a stream.
                        return conn.getInputStream();
                    }
                };
            }

            @Override
            public void disconnect() {
                conn.disconnect();
            }
        };
    }
}
