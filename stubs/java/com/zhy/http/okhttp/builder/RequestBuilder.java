/*
 * Stand-in for okhttputils: what every request builder shares (url and headers).
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public abstract class RequestBuilder<T extends RequestBuilder<T>> {
    protected String url;
    protected Map<String, String> headers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    /** Replaces the header set. */
    @SuppressWarnings("unchecked")
    public T headers(Map<String, String> headers) {
        this.headers = new LinkedHashMap<>();
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String name, String value) {
        headers.put(name, value);
        return (T) this;
    }

    protected Headers buildHeaders() {
        Headers.Builder b = new Headers.Builder();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            // Entries with a null name or value are skipped here, where okhttputils hands them to
            // OkHttp's Headers builder, which rejects null.
            if (e.getKey() != null && e.getValue() != null) {
                b.add(e.getKey(), e.getValue());
            }
        }
        return b.build();
    }

    protected abstract Request buildRequest();

    public RequestCall build() {
        return new RequestCall(buildRequest());
    }
}
