/*
 * Tests the home page of the main screen: its portal web view, header title and unread badge, the
 * header icons that open web pages, and the bridge handlers the page calls. Each test starts from
 * a fresh application and opens MainActivity21 through Pages.openMain, which idles the main looper
 * before the page is inspected.
 */
package com.sj33333.enterprises.nanzhuang.fragment;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitForStart;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static com.sj33333.enterprises.nanzhuang.fragment.Pages.callBridge;
import static com.sj33333.enterprises.nanzhuang.fragment.Pages.openMain;
import static com.sj33333.enterprises.nanzhuang.fragment.Pages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.activity.ESPLoginActivity;
import com.sj33333.enterprises.nanzhuang.activity.MainActivity21;
import com.sj33333.enterprises.nanzhuang.activity.WebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendLauncher;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        app = fresh();
    }

    /**
     * The search is scoped to HomeFragment's own view because other pages of the pager, such as
     * IntroFragment, use the same layout ids.
     */
    private static View view(MainActivity21 main, int id) {
        return page(main, HomeFragment.class).getView().findViewById(id);
    }

    @Test
    public void loadsThePortalAndShowsTheServersUnreadCount() {
        // A token for user 101 lets the page ask the backend for unread messages; the badge is
        // expected to show a count of "1".
        config(app).edit().putString("curToken", BackendLauncher.call("login", "101")).commit();
        MainActivity21 main = openMain();
        WebView web = (WebView) view(main, R.id.bwv_home);
        assertEquals("https://portal.example/app/index", shadowOf(web).getLastLoadedUrl());
        assertEquals("南庄镇企业服务平台", ((TextView) view(main, R.id.tv_header_middle)).getText().toString());
        TextView badge = (TextView) view(main, R.id.red_point);
        // The count arrives asynchronously, so the test polls until the badge is visible.
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void headerIconsOpenWeatherMailAndSearchPages() {
        MainActivity21 main = openMain();
        View weather = view(main, R.id.iv_header);
        // The weather icon gets its click listener later, so the test waits for it before
        // clicking.
        waitUntil(weather::hasOnClickListeners);
        weather.performClick();
        Intent page = waitForStart(main);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("天气", page.getStringExtra("title"));
        // The weather URL carries a time= value that differs per run, so only the prefix is
        // compared.
        assertTrue(page.getStringExtra("url").startsWith("http://portal.example/app/weather?time="));
        view(main, R.id.iv_mail).performClick();
        assertEquals("http://portal.example/app/MemberNotice/list", waitForStart(main).getStringExtra("url"));
        view(main, R.id.iv_search).performClick();
        assertEquals("http://portal.example/app/news/search?keyword=", waitForStart(main).getStringExtra("url"));
    }

    @Test
    public void bridgeHandlersAnswerThePage() throws Exception {
        MainActivity21 main = openMain();
        WebView web = (WebView) view(main, R.id.bwv_home);
        // callBridge replays the page finishing and a handler call, then returns the parsed
        // responseData of the reply.
        JSONObject device = callBridge(web, "getDeviceInfoHandler", "");
        assertEquals("Android", device.getString("platform"));
        // With no token stored, checkLoginHandler answers state_code 204.
        assertEquals(204, callBridge(web, "checkLoginHandler", "").getInt("state_code"));

        // loginHandler answers 200 and starts the ESP login screen.
        JSONObject login = callBridge(web, "loginHandler", "");
        assertEquals(200, login.getInt("state_code"));
        assertEquals(ESPLoginActivity.class.getName(), waitForStart(main).getComponent().getClassName());

        // sendBridge sends no callbackId, so only the started WebActivity and its url are checked.
        Pages.sendBridge(web, "openNewWindowHandler", "{\"module\":\"webview\",\"url\":\"http://portal.example/app/index\"}");
        assertEquals("http://portal.example/app/index", waitForStart(main).getStringExtra("url"));

        // answers reloads the web view at a URL, sends a call and reports whether a reply reached
        // the page. Neither call here gets one: the first comes from the portal page after a fresh
        // loadUrl, the second from another host.
        assertFalse(Pages.answers(web, "http://portal.example/app/index", "checkLoginHandler"));
        assertFalse(Pages.answers(web, "https://other.example/", "getLocationHandler"));
    }

    @Test
    public void aPullAfterAnOfflineLoadHidesTheNoNetworkImage() throws Exception {
        // Shared check: an offline load error shows no_network, and a pull to refresh followed by
        // a finished load hides it.
        Pages.offlineLoadThenPull(page(openMain(), HomeFragment.class).getView());
    }
}
