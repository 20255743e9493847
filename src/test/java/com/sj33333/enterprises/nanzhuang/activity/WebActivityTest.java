package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitForStart;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.TestSupport;
import com.sj33333.enterprises.nanzhuang.utils.DocumentsTest;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.TipsDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

import backend.BackendLauncher;

/** J20: the web page screen, with the page's side of the bridge played as its script would. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private Application app;
    /**
     * Set by open; a test must call open before it touches activity or web.
     */
    private WebActivity activity;
    private BridgeWebView web;

    @Before
    public void setUp() throws Exception {
        DocumentsTest.forgetFileProviderFolders();
        app = fresh();
        // commit writes synchronously, so the value is stored before any activity built afterwards
        // reads it.
        config(app).edit().putString("current_id", "5001").commit();
    }

    private void open(Intent extras) {
        Intent start = new Intent(app, WebActivity.class).putExtras(extras);
        // setup() runs create, start and resume, so the initial load has been issued before web is
        // looked up.
        activity = Robolectric.buildActivity(WebActivity.class, start).setup().get();
        web = activity.findViewById(R.id.bwv_web_activity);
    }

    private ShadowWebView page() {
        return shadowOf(web);
    }

    /** What the browser does when the page has loaded. */
    private void pageFinished() {
        // The client sees the same start-then-finish order a real load gives; the first test shows
        // the bridge script has been evaluated after this.
        page().getWebViewClient().onPageStarted(web, page().getLastLoadedUrl(), null);
        page().getWebViewClient().onPageFinished(web, page().getLastLoadedUrl());
    }

    /** What the bridge script does when the page calls a handler: a yy://message/ navigation. */
    private void pageCalls(String handler, String data) throws Exception {
        // The fixed callbackId makes the app's reply carry responseId "cb_1", which the tests
        // compare against.
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "cb_1");
        assertTrue(page().getWebViewClient().shouldOverrideUrlLoading(web, "yy://message/" + Uri.encode(message.toString())));
    }

    /** The last message the app sent into the page (to WebViewJavascriptBridge._handleMessageFromNative). */
    private JSONObject lastMessageToPage() throws Exception {
        String js = page().getLastEvaluatedJavascript();
        String prefix = "WebViewJavascriptBridge._handleMessageFromNative(";
        // Passing js as the failure message shows the script that was actually evaluated.
        assertTrue(js, js.startsWith(prefix));
        // The script is the prefix, one JSON string literal, then two closing characters. Wrapping
        // the literal in brackets lets JSONArray unquote it, so prefix +
        // "\"{\\\"responseId\\\":\\\"cb_1\\\"}\");" yields the object {"responseId":"cb_1"}.
        return new JSONObject(new JSONArray("[" + js.substring(prefix.length(), js.length() - 2) + "]").getString(0));
    }

    @Test
    public void loadsTheUrlInjectsTheBridgeAndSearches() throws Exception {
        // A search URL with an empty keyword and a title extra; the search bar is expected to be
        // visible for it.
        open(new Intent().putExtra("url", "http://portal.example/app/news/search?keyword=").putExtra("title", "搜索"));
        assertEquals("http://portal.example/app/news/search?keyword=", page().getLastLoadedUrl());
        assertEquals("搜索", ((TextView) activity.findViewById(R.id.tv_title_web_activity)).getText().toString());
        pageFinished();
        // Confirms the bridge script was evaluated into the page once loading finished.
        assertTrue(page().getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search).getVisibility());
        ((EditText) activity.findViewById(R.id.et_search)).setText("路灯");
        activity.findViewById(R.id.tv_search).performClick();
        // Tapping the search button reloads with the typed text appended after keyword=, compared
        // here unencoded.
        assertEquals("http://app.example/app/news/search?keyword=路灯", page().getLastLoadedUrl());
    }

    @Test
    public void newsModeShowsAndTogglesTheServersFavourite() {
        // Logs user 101 into the in-process backend and stores the returned token, so the
        // favourite requests run as that user.
        config(app).edit().putString("curToken", BackendLauncher.call("login", "101")).commit();
        // With module newswebview and parameters, the screen shows the news toolbar and takes its
        // title from the parameters' title, not from a title extra.
        open(new Intent().putExtra("url", "http://portal.example/app/news/2").putExtra("module", "newswebview")
                .putExtra("id", "2").putExtra("parameters", "{\"type\":\"2\",\"mid\":\"11\",\"title\":\"村务公告\"}"));
        ImageView collect = activity.findViewById(R.id.iv_esp_news_collect);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_newswebview_more).getVisibility());
        assertEquals("村务公告", ((TextView) activity.findViewById(R.id.tv_title_web_activity)).getText().toString());
        // The favourite state comes back from the backend asynchronously, so the test polls the
        // icon's drawable resource until it is the collected image.
        waitUntil(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.esp_news_collected);

        // News 2 starts as this user's favourite, so the first tap removes it and the backend
        // lookup then returns null.
        collect.performClick();
        waitUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(BackendLauncher.call("lookup", "favorites", "news_id", "2", "member_id"));
        // The second tap adds it back. The stored module is the mid "11" from parameters, quoted
        // because the lookup returns JSON text.
        collect.performClick();
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("\"11\"", BackendLauncher.call("lookup", "favorites", "news_id", "2", "module"));
        assertEquals(R.drawable.esp_news_collected, shadowOf(collect.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newsModeWithoutLoginOpensTheLogin() {
        // No curToken is stored in this test, and news mode then starts ESPLoginActivity and
        // finishes itself.
        open(new Intent().putExtra("module", "newswebview").putExtra("id", "2").putExtra("parameters", "{\"type\":\"1\"}"));
        assertEquals(ESPLoginActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePagesHandlerCallsOpenScreensAndSetTheNavigation() throws Exception {
        open(new Intent().putExtra("url", "http://portal.example/app/index"));
        pageFinished();

        String images = "{\"photos\":[{\"image\":\"http://api.example/img/a.png\"}],\"position\":0}";
        // showImagesHandler passes its data unchanged as the json extra of ViewPagerActivityEx and
        // answers callback cb_1 with state_code 200.
        pageCalls("showImagesHandler", images);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPagerActivityEx.class.getName(), gallery.getComponent().getClassName());
        assertEquals(images, gallery.getStringExtra("json"));
        JSONObject answer = lastMessageToPage();
        assertEquals("cb_1", answer.getString("responseId"));
        assertEquals(200, new JSONObject(answer.getString("responseData")).getInt("state_code"));

        // With two buttons the screen shows one "更多" button that opens a list; picking an entry
        // sends that entry's JSON to the page.
        pageCalls("navCtlHandler", "{\"button\":[{\"name\":\"办理\",\"id\":\"8\"},{\"name\":\"咨询\",\"id\":\"9\"}]}");
        TextView more = activity.findViewById(R.id.btn_more);
        // The button text is set asynchronously, hence the poll.
        waitUntil(() -> "更多".equals(more.getText().toString()));
        more.performClick();
        // Lays out the window's views before the list is searched for the entry to tap.
        EspSteps.layout(activity.getWindow().getDecorView());
        TestSupport.findText(activity.findViewById(R.id.button_listview), "咨询").performClick();
        assertEquals("{\"name\":\"咨询\",\"id\":\"9\"}", lastMessageToPage().getString("data"));

        // With a single button, the button shows its own name, and a title in the data replaces
        // the screen title.
        pageCalls("navCtlHandler", "{\"title\":\"办事指南\",\"button\":[{\"name\":\"提交\",\"id\":\"7\"}]}");
        waitUntil(() -> "提交".equals(more.getText().toString()));
        assertEquals("办事指南", ((TextView) activity.findViewById(R.id.tv_title_web_activity)).getText().toString());
        // Tapping a single button calls the page's navBtnCatchHandler with that button's JSON
        // directly, with no list in between.
        more.performClick();
        JSONObject call = lastMessageToPage();
        assertEquals("navBtnCatchHandler", call.getString("handlerName"));
        assertEquals("{\"name\":\"提交\",\"id\":\"7\"}", call.getString("data"));

        // Module webview opens another WebActivity carrying the url and title from the data.
        pageCalls("openNewWindowHandler", "{\"module\":\"webview\",\"url\":\"http://portal.example/app/x\",\"title\":\"新窗口\"}");
        Intent window = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), window.getComponent().getClassName());
        assertEquals("http://portal.example/app/x", window.getStringExtra("url"));
        assertEquals("新窗口", window.getStringExtra("title"));

        // Module guideline carries its steps as a JSON array encoded inside a string, and shows
        // them in a TipsDialog.
        pageCalls("openNewWindowHandler", "{\"module\":\"guideline\",\"title\":\"指南\","
                + "\"parameters\":\"[{\\\"title\\\":\\\"第一步\\\",\\\"content\\\":\\\"带上身份证\\\"}]\"}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipsDialog);
        // Idles the main looper so posted work runs before the dialog's content is searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "带上身份证"));

        // With storage write permission granted, module pdf ends in starting an intent whose type
        // is application/pdf.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pageCalls("openNewWindowHandler", "{\"module\":\"pdf\",\"title\":\"资料\",\"url\":\"http://api.example/files/study.pdf\"}");
        assertEquals("application/pdf", waitForStart(activity).getType());

        // An unknown handler is still answered, with status_code "500" as a string inside
        // responseData.
        pageCalls("noSuchHandler", "x");
        assertEquals("{\"status_code\":\"500\"}", lastMessageToPage().getString("responseData"));
    }

    @Test
    public void aTelLinkAsksBeforeItCalls() {
        open(new Intent().putExtra("url", "http://portal.example/app/index"));
        // A tel: URL is consumed by the client and only raises a confirmation dialog with the
        // number; nothing is started before the positive button is pressed.
        assertTrue(page().getWebViewClient().shouldOverrideUrlLoading(web, "tel:075786000001"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("075786000001", shadowOf(ask).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = waitForStart(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:075786000001", call.getDataString());
        // Ordinary http URLs are not consumed, so the WebView loads them itself.
        assertFalse(page().getWebViewClient().shouldOverrideUrlLoading(web, "http://portal.example/app/next"));
    }

    @Test
    public void aPictureChosenForAnUploadFormReachesThePage() throws Exception {
        open(new Intent().putExtra("url", "http://portal.example/app/form"));
        // One-element arrays let the lambda record its result. answered tells "called with null"
        // apart from "not called yet".
        final Uri[][] answer = {null};
        final boolean[] answered = {false};
        ValueCallback<Uri[]> form = value -> {
            answer[0] = value;
            answered[0] = true;
        };
        // Returning true tells the WebView that the screen took over the chooser and will answer
        // the callback itself.
        assertTrue(page().getWebChromeClient().onShowFileChooser(web, form, null));
        PopupWindow chooser = shadowOf(app).getLatestPopupWindow();
        TestSupport.findText(chooser.getContentView(), "从相册选择").performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // No answer reaches the page until the album result comes back.
        assertFalse(answered[0]);

        // The "picture" is a small text file in the cache folder; its first byte 'a' is what the
        // content check reads back.
        File picture = new File(app.getCacheDir(), "image_1.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("a small picture".getBytes("UTF-8"));
        }
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil(() -> answered[0]);
        assertEquals(1, answer[0].length);
        assertEquals("content", answer[0][0].getScheme());
        assertEquals(app.getPackageName() + ".fileProvider", answer[0][0].getAuthority());
        // Advances the main looper five seconds so delayed tasks posted by the screen have run
        // before the URI is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        try (InputStream sent = app.getContentResolver().openInputStream(answer[0][0])) {
            assertEquals('a', sent.read());
        }

        answered[0] = false;
        page().getWebChromeClient().onShowFileChooser(web, form, null);
        TestSupport.findText(shadowOf(app).getLatestPopupWindow().getContentView(), "拍照").performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // The camera entry starts a capture intent with an output URI in MediaStore.EXTRA_OUTPUT,
        // which the test writes to as a camera would.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
            out.write("a small photo".getBytes("UTF-8"));
        }
        // The camera returns no data intent, so the answer can only come from the output URI the
        // screen chose.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil(() -> answered[0]);
        assertEquals(app.getPackageName() + ".fileProvider", answer[0][0].getAuthority());

        answered[0] = false;
        page().getWebChromeClient().onShowFileChooser(web, form, null);
        // Dismissing the popup without a choice answers the callback with null.
        shadowOf(app).getLatestPopupWindow().dismiss();
        assertTrue(answered[0]);
        assertNull(answer[0]);

        answered[0] = false;
        page().getWebChromeClient().onShowFileChooser(web, form, null);
        TestSupport.findText(shadowOf(app).getLatestPopupWindow().getContentView(), "从相册选择").performClick();
        // This file is never written, and a result pointing to it answers null instead of a URI.
        File gone = new File(app.getCacheDir(), "image_2.jpg");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(gone)));
        waitUntil(() -> answered[0]);
        assertNull(answer[0]);
    }

    @Test
    public void aNewsWindowWithoutParametersShowsItsPage() {
        // newswebview without id and parameters just loads the url and keeps the news toolbar
        // hidden.
        open(new Intent().putExtra("url", "http://portal.example/app/news/2").putExtra("module", "newswebview"));
        assertEquals("http://portal.example/app/news/2", page().getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_newswebview_more).getVisibility());
    }

    @Test
    public void aRefreshAfterALoadErrorHidesTheNoNetworkImage() {
        open(new Intent().putExtra("url", "http://portal.example/app/index"));
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The finish that follows the error leaves the
        // no-network image showing.
        page().getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", page().getLastLoadedUrl());
        pageFinished();
        View noNetwork = activity.findViewById(R.id.no_network);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        // After a refresh, a load that finishes without an error hides the image again.
        activity.onRefresh(); // what a pull on the page does
        pageFinished();
        assertEquals(View.GONE, noNetwork.getVisibility());
    }

    @Test
    public void shakeTurnedOnTwiceIsHeardOnceAndTurnsOff() throws Exception {
        open(new Intent().putExtra("url", "http://portal.example/app/index"));
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's sensor manager starts with no accelerometer, so one is added for the shake
        // handler to register with.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        pageCalls("openMotionShakeHandler", "{\"open\":1}");
        // Turning shake on twice leaves one listener registered, not two; open 0 then unregisters
        // it.
        pageCalls("openMotionShakeHandler", "{\"open\":1}");
        assertEquals(1, shadowOf(sensors).getListeners().size());
        pageCalls("openMotionShakeHandler", "{\"open\":0}");
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
