package com.sj33333.enterprises.nanzhuang.fragment;

import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.Session;
import com.sj33333.enterprises.nanzhuang.activity.MainActivity21;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Steps the main screen's page tests share: open the screen, show a page, play the page's side of the bridge. */
final class Pages {
    private Pages() {
    }

    /** Opens the main screen; the village login cache starts empty, as in a new process. */
    static MainActivity21 openMain() {
        Session.setUserInfoEx(null);
        MainActivity21 main = Robolectric.buildActivity(MainActivity21.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(MainActivity21 main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /** Swipes the pager to the page, as a tap on its tab would. */
    static <T extends Fragment> T show(MainActivity21 main, Class<T> type) {
        ViewPager pager = main.findViewById(R.id.vp_main21);
        T page = page(main, type);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == page) {
                pager.setCurrentItem(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** The page finishes loading and calls the app's handler; returns the answer the app sends back. */
    static JSONObject callBridge(WebView web, String handler, String data) throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        String message = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "cb_" + handler)
                .toString();
        client.shouldOverrideUrlLoading(web, "yy://message/" + Uri.encode(message));
        waitUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("cb_" + handler));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        String quoted = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        JSONObject reply = new JSONObject(new org.json.JSONTokener(quoted).nextValue().toString());
        return new JSONObject(reply.getString("responseData"));
    }

    /** A page now shown at url calls the handler; tells whether the app answered it. */
    static boolean answers(WebView web, String url, String handler) throws Exception {
        web.loadUrl(url);
        String message = new JSONObject().put("handlerName", handler).put("data", "").put("callbackId", "cb_from_" + handler).toString();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yy://message/" + Uri.encode(message));
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("cb_from_" + handler);
    }

    /** On a page of the fragment_home layout: a load fails offline, then the user pulls to refresh and it loads. */
    static void offlineLoadThenPull(View root) throws Exception {
        WebView web = root.findViewById(R.id.bwv_home);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, -2, "offline", web.getUrl());
        client.onPageFinished(web, web.getUrl());
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_network).getVisibility());
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.srl_refresh))).onRefresh();
        client.onPageFinished(web, web.getUrl());
        assertEquals(View.GONE, root.findViewById(R.id.no_network).getVisibility());
    }

    /** The page calls a handler that gives no answer. */
    static void sendBridge(WebView web, String handler, String data) throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        String message = new JSONObject().put("handlerName", handler).put("data", data).toString();
        client.shouldOverrideUrlLoading(web, "yy://message/" + Uri.encode(message));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
