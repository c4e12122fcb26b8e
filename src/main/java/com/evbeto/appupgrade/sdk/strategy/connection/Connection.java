/*
 * Abstraction over a single HTTP request: set headers, then execute, read the response stream, and
 * finally disconnect.
 */
package com.evbeto.appupgrade.sdk.strategy.connection;

import java.io.IOException;
import java.io.InputStream;

/**
 * 一次HTTP请求
 */
public interface Connection {
    void setRequestProperty(String key, String value);

    Response execute() throws IOException;

    void disconnect();

    interface Response {
        int getResponseCode();

        InputStream getInputStream() throws IOException;
    }
}
