/*
 * Stand-in for the Tencent X5 browser engine (com.tencent.smtt.sdk): its WebView is the system's.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
