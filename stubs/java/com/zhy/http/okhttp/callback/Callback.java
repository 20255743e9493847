/*
 * Stand-in for okhttputils: the answer handler. parseNetworkResponse runs on a worker thread,
 * onResponse and onError on the main thread; onError gets the HTTP code (0 without an answer) and
 * the request id.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int code, int id);

    public abstract void onResponse(T response, int id);

    public void inProgress(float progress, long total, int id) {
    }
}
