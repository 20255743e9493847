package com.github.lzyzsd.jsbridge;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Passes the page's bridge messages (the yy:// scheme) to the BridgeWebView, and injects the bridge
 * script when a page has finished. Other addresses load as usual.
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;
    /** Messages are answered only from pages under this address; null answers every page. */
    private final String pageOrigin;

    public BridgeWebViewClient(BridgeWebView webView) {
        this(webView, null);
    }

    public BridgeWebViewClient(BridgeWebView webView, String pageOrigin) {
        this.webView = webView;
        this.pageOrigin = pageOrigin;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(BridgeWebView.SCHEME)) {
            if (pageOrigin == null || String.valueOf(view.getUrl()).startsWith(pageOrigin)) {
                webView.handleMessage(url);
            }
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.onPageFinished();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
