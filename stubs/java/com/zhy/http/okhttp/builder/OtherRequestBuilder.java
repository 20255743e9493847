/*
 * Stand-in for okhttputils: PUT and DELETE, with an optional request body.
 */
package com.zhy.http.okhttp.builder;

import okhttp3.Request;
import okhttp3.RequestBody;

public class OtherRequestBuilder extends RequestBuilder<OtherRequestBuilder> {
    private final String method;
    private RequestBody body;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody body) {
        this.body = body;
        return this;
    }

    @Override
    protected Request buildRequest() {
        return new Request.Builder().url(url).headers(buildHeaders()).method(method, body).build();
    }
}
