package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A WebView whose page and app call each other's handlers by name. The page side is the script in
 * assets/WebViewJavascriptBridge.js, injected when a page finishes. The page sends each message as a
 * navigation to yy://message/&lt;encoded JSON&gt;: {handlerName, data, callbackId} to call, or
 * {responseId, responseData} to answer. The app sends the same messages to
 * WebViewJavascriptBridge._handleMessageFromNative; those sent before the script is in are kept
 * until it is.
 */
public class BridgeWebView extends WebView {
    static final String SCHEME = "yy://";
    static final String MESSAGE = SCHEME + "message/";
    private static final String SCRIPT = "WebViewJavascriptBridge.js";
    private static String script;

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private List<JSONObject> waiting = new ArrayList<>();
    private long lastId;
    private WebViewScrollListener scrollListener;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String name, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(name, handler);
        }
    }

    /** Answers the page's messages that name no registered handler. */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Calls the handler the page registered under name; its answer goes to callback. */
    public void callHandler(String name, String data, CallBackFunction callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", name);
            message.put("data", data);
            if (callback != null) {
                String id = "java_cb_" + (++lastId);
                callbacks.put(id, callback);
                message.put("callbackId", id);
            }
        } catch (Exception e) {
            Log.e("BridgeWebView", "callHandler", e);
        }
        dispatch(message);
    }

    public void setScrollListener(WebViewScrollListener listener) {
        scrollListener = listener;
    }

    /** The height of the page's content, in pixels. */
    public int computeHeight() {
        return computeVerticalScrollRange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, t > oldt, t < oldt);
        }
    }

    /** A message from the page (a yy://message/ address): a call of one of our handlers, or an answer. */
    void handleMessage(String url) {
        if (!url.startsWith(MESSAGE)) {
            return;
        }
        try {
            JSONObject message = new JSONObject(Uri.decode(url.substring(MESSAGE.length())));
            String responseId = message.optString("responseId");
            if (!responseId.isEmpty()) {
                CallBackFunction callback = callbacks.remove(responseId);
                if (callback != null) {
                    callback.onCallBack(text(message.opt("responseData")));
                }
                return;
            }
            final String callbackId = message.optString("callbackId");
            CallBackFunction answer = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId.isEmpty()) {
                        return;
                    }
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        response.put("responseData", data);
                    } catch (Exception e) {
                        Log.e("BridgeWebView", "answer", e);
                    }
                    dispatch(response);
                }
            };
            BridgeHandler handler = handlers.get(message.optString("handlerName"));
            if (handler == null) {
                handler = defaultHandler;
            }
            if (handler != null) {
                handler.handler(text(message.opt("data")), answer);
            }
        } catch (Exception e) {
            Log.e("BridgeWebView", "bad message " + url, e);
        }
    }

    private static String text(Object value) {
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /** Sends a message to the page, on the main thread, once the bridge script is in. */
    private void dispatch(final JSONObject message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(message);
                }
            });
            return;
        }
        if (waiting != null) {
            waiting.add(message);
            return;
        }
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");", null);
    }

    void onPageStarted() {
        if (waiting == null) {
            waiting = new ArrayList<>();
        }
    }

    /** Injects the bridge script into the finished page and sends what was waiting for it. */
    void onPageFinished() {
        evaluateJavascript(script(getContext()), null);
        List<JSONObject> queued = waiting;
        waiting = null;
        if (queued != null) {
            for (JSONObject message : queued) {
                dispatch(message);
            }
        }
    }

    private static synchronized String script(Context context) {
        if (script == null) {
            try (InputStream in = context.getAssets().open(SCRIPT)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                script = out.toString("UTF-8");
            } catch (Exception e) {
                Log.e("BridgeWebView", "no bridge script", e);
                return "";
            }
        }
        return script;
    }
}
