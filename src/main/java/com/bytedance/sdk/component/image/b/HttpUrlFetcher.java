/*
 * Downloads a request's URL with a plain HTTP GET and returns the whole body as a byte array. The
 * result is a FetchResult holding the status code, a message and, when the request asks for them,
 * the response headers. The connection and streams opened in call are released in its finally
 * block. URL and I/O failures become the result message rather than being thrown.
 */
package com.bytedance.sdk.component.image.b;

import com.bytedance.sdk.component.image.DataFetcher;
import com.bytedance.sdk.component.image.c.ImageLogger;
import com.bytedance.sdk.component.image.c.c.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUrlFetcher implements DataFetcher<byte[]> {
    @Override
    public FetchResult<byte[]> call(FetchRequest request) {
        // Stays "success" unless a MalformedURLException or IOException replaces it with the
        // exception message; statusCode stays 0 and data null if the failure comes before the
        // response is read.
        String resultMsg = "success";
        int statusCode = 0;
        Map<String, String> headers = null;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        ByteArrayOutputStream outStream = null;
        byte[] data = null;
        try {
            URL url = new URL(request.getUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(5 * 1000);
            urlConnection.connect();
            // The code is read before the body because for error statuses
            // HttpURLConnection.getInputStream throws IOException, so that status is still
            // returned while data stays null.
            statusCode = urlConnection.getResponseCode();
            in = urlConnection.getInputStream();
            // The body is copied in 1024-byte chunks until read returns -1, so its size is bounded
            // only by memory.
            byte[] buff = new byte[1024];
            int len;
            outStream = new ByteArrayOutputStream();
            while ((len = in.read(buff)) != -1) {
                outStream.write(buff, 0, len);
            }
            data = outStream.toByteArray();
            if (request.isReadHeaders()) {
                headers = readHeaders(urlConnection);
            }
        } catch (MalformedURLException e) {
            ImageLogger.logInfo("InternalHttpClient", "MalformedURLException:" + e.getMessage());
            resultMsg = e.getMessage();
        } catch (IOException e) {
            ImageLogger.logInfo("InternalHttpClient", "IOException:" + e.getMessage());
            resultMsg = e.getMessage();
        } finally {
            IoUtils.close(in);
            IoUtils.close(outStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return new FetchResult<>(statusCode, data, resultMsg, headers);
    }

    private Map<String, String> readHeaders(HttpURLConnection urlConnection) {
        Map<String, String> headers = new HashMap<>();
        Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
        // Only the first value of each header name is kept; HttpURLConnection reports the status
        // line under a null key, which HashMap accepts, so it is copied too.
        for (String s : headerFields.keySet()) {
            List<String> header = headerFields.get(s);
            if (header != null && header.size() > 0) {
                headers.put(s, header.get(0));
            }
        }
        return headers;
    }
}
