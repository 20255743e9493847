/*
 * Stand-in for okhttputils: a GET whose parameters go into the query string.
 */
package com.zhy.http.okhttp.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends RequestBuilder<GetBuilder> {
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    protected Request buildRequest() {
        HttpUrl.Builder b = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            b.addQueryParameter(e.getKey(), e.getValue());
        }
        return new Request.Builder().url(b.build()).headers(buildHeaders()).get().build();
    }
}
