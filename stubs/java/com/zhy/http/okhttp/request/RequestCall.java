/*
 * Stand-in for okhttputils: runs a built request and hands the answer to a Callback on the main thread.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(final Callback callback) {
        final Call call = OkHttpUtils.getClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(callback, c, e, 0);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // The body text of a failed answer becomes the error message here, whereas
                        // okhttputils builds its message from the status code alone.
                        String text = response.body() == null ? "" : response.body().string().trim();
                        fail(callback, c, new IOException(text.isEmpty() ? "HTTP " + response.code() : text),
                                response.code());
                        return;
                    }
                    // Callbacks always get request id 0 here, whereas okhttputils passes the id
                    // set on the builder.
                    final Object result = callback.parseNetworkResponse(response, 0);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                        }
                    });
                } catch (Exception e) {
                    fail(callback, c, e, response.code());
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private static void fail(final Callback<?> callback, final Call call, Exception e, final int code) {
        final Exception error = e.getMessage() == null ? new Exception(e.toString(), e) : e;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, error, code, 0);
            }
        });
    }
}
