/*
 * Defines how the raw data behind a request is fetched. A FetchRequest carries a URL and whether
 * response headers should be read; call turns it into a FetchResult that holds a status code, data
 * of type T, a message and a header map. Both holders are immutable after construction and have
 * only getters.
 */
package com.bytedance.sdk.component.image;

import java.util.Map;

/**
 * Fetches the raw data of a request, e.g. the bytes behind a URL.
 */
public interface DataFetcher<T> {
    FetchResult<T> call(FetchRequest request);

    class FetchRequest {
        private final String url;
        private final boolean readHeaders;

        public FetchRequest(String url, boolean readHeaders) {
            this.url = url;
            this.readHeaders = readHeaders;
        }

        public String getUrl() {
            return url;
        }

        public boolean isReadHeaders() {
            return readHeaders;
        }
    }

    class FetchResult<T> {
        private final int status;
        private final T data;
        private final String msg;
        private final Map<String, String> headers;

        /**
         * Fields are stored as given with no null checks; the header map is kept by reference, so
         * later changes to the caller's map show through getHeaders.
         */
        public FetchResult(int status, T data, String msg, Map<String, String> headers) {
            this.status = status;
            this.data = data;
            this.msg = msg;
            this.headers = headers;
        }

        public int getStatus() {
            return status;
        }

        public T getData() {
            return data;
        }

        public String getMsg() {
            return msg;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }
    }
}
