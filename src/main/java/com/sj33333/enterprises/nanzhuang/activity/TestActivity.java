/*
 * Opens the URL passed in the "url" intent extra in a WebView and logs each navigation the WebView
 * reports to its client. Both overrides return the default WebViewClient result, so the WebView
 * keeps loading pages itself.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sj33333.enterprises.nanzhuang.R;

public class TestActivity extends BaseActivity {

    WebView webView;
    @Override
    public void onClick(View v) {

    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_test;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Loads the page first and then installs the client whose overrides log later navigations.
        webView = find(R.id.wb_test);
        webView.loadUrl(getIntent().getStringExtra("url"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("test url", url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // WebResourceRequest is only available from Lollipop on; older builds log the
                // request object itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.e("test2 ur2", request.getUrl().toString());
                }else{
                    Log.e("test3 ur3", request.toString());
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    @Override
    protected void initListener() {

    }
}
