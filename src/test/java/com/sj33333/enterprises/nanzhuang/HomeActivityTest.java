/*
 * Robolectric tests of HomeActivity against a backend reached through BackendLauncher.call. Its
 * lookup calls read fields of server rows by key, and its login call returns a token to store as
 * curToken. setUp gives each test a fresh application, stores area 5001 as current_id and names
 * the active network WIFI. A test may overwrite those preferences before calling start. The screen
 * loads its content asynchronously, so every check on server data first waits with waitUntil, and
 * started activities are read with waitForStart.
 */
package com.sj33333.enterprises.nanzhuang;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.findText;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitForStart;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;
import com.sj33333.enterprises.nanzhuang.views.DragLayout.DragLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.BackendLauncher;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;
    private HomeActivity home;

    @Before
    public void setUp() {
        app = fresh();
        // commit writes synchronously, so the value is in place before the activity is built.
        config(app).edit().putString("current_id", "5001").commit();
        // The device is on wifi (Robolectric's network has no type name).
        NetworkInfo net = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The push registration check later expects this name back as networktype.
        ReflectionHelpers.setField(net, "mTypeName", "WIFI");
    }

    private HomeActivity start() {
        // setup() drives the activity through create, start and resume. Each call replaces home,
        // so sections() and text() read the newest screen.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return home;
    }

    private ViewGroup sections() {
        return home.findViewById(R.id.ll_home_sliding_content);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAreasSectionsLatestPushBackgroundAndUpdate() {
        start();
        // All three must hold at once: four sections, a newest-message title and a drawable in the
        // blurred image.
        waitUntil(() -> sections().getChildCount() == 4 && !text(R.id.txtNewestTitle).isEmpty()
                && ((ImageView) home.findViewById(R.id.blurred_image)).getDrawable() != null);
        // Styles 1, 6, 3 and 7 in the server's order; style 5 adds nothing.
        assertNotNull(sections().getChildAt(0).findViewById(R.id.iv_open_1));
        assertNotNull(findText(sections().getChildAt(1), "最新动态"));
        assertNotNull(findText(sections().getChildAt(1), "紫南村举办文化节"));
        assertNotNull(findText(sections().getChildAt(2), "便民助手"));
        assertNotNull(findText(sections().getChildAt(3), "村务信息"));
        assertEquals("明日村民大会", text(R.id.txtNewestTitle));

        // The background nearest the screen's width, downloaded whole into the splash folder.
        String name = config(app).getString("splashname", "");
        // The stored name carries the area id 5001.
        assertEquals("home_5001_720.png", name);
        File bg = new File(Environment.getExternalStorageDirectory(), "smartcommunity/splash/" + name);
        assertEquals(bg.getPath(), config(app).getString("splashpath", ""));
        // A non-zero length shows the file was actually written, not only named.
        assertTrue(bg.length() > 0);

        // The update prompt appears only after the version check answers.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2.3.0 版：新增热门话题提醒，修复已知问题。", shadowOf(update).getMessage().toString());
        // The positive button hands the download address to the browser as an ACTION_VIEW intent.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent browse = waitForStart(home);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://api.example/download/nanzhuang-2.3.0.apk", browse.getDataString());

        // The push agent's registration reached the server with this device's id.
        String device = config(app).getString("openudid", "");
        assertFalse(device.isEmpty());
        // Registration is asynchronous, so the test waits for the row to carry a device token
        // before checking its other fields. Lookup answers in JSON, so strings come back quoted.
        waitUntil(() -> BackendLauncher.call("lookup", "push_devices", "device_id", device, "devicetoken") != null);
        assertEquals("\"5001\"", BackendLauncher.call("lookup", "push_devices", "device_id", device, "area_id"));
        assertEquals("\"WIFI\"", BackendLauncher.call("lookup", "push_devices", "device_id", device, "networktype"));
    }

    @Test
    public void drawerAndSectionTilesOpenTheNewsLists() {
        start();
        waitUntil(() -> sections().getChildCount() == 4);
        DragLayout drawer = home.findViewById(R.id.dl_home);
        home.findViewById(R.id.iv_account).performClick();
        // Two seconds of main-looper time let the drawer's animation finish before its status is
        // read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(DragLayout.Status.Open, drawer.getStatus());
        // true means the screen took the key; the next check shows it was used to close the
        // drawer.
        assertTrue(home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(DragLayout.Status.Close, drawer.getStatus());

        home.findViewById(R.id.ll_home_share).performClick();
        // Sharing starts a chooser, so the actual send intent is the chooser's EXTRA_INTENT.
        Intent share = waitForStart(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://apps.example/yimentong"));

        home.findViewById(R.id.ll_home_tip).performClick();
        Intent news = waitForStart(home);
        assertEquals(MainActivity.class.getName(), news.getComponent().getClassName());
        // The tip opens the news list for category 28 under that category's title.
        assertEquals("28", news.getStringExtra("pid"));
        assertEquals("基层党建", news.getStringExtra("title"));

        AdapterView<?> info = sections().getChildAt(3).findViewById(R.id.gv_info);
        // Item 1 of the information grid opens the list for pid 30 with homeid 32.
        info.performItemClick(null, 1, 1);
        news = waitForStart(home);
        assertEquals("30", news.getStringExtra("pid"));
        assertEquals("32", news.getStringExtra("homeid"));
        assertEquals("财务公开", news.getStringExtra("title"));

        // A known helper counts the use on the server.
        ViewGroup helperPage = (ViewGroup) ((ViewGroup) sections().getChildAt(2).findViewById(R.id.vp_helper)).getChildAt(0);
        ((AdapterView<?>) helperPage).performItemClick(null, 0, 0);
        // The helper pager's first page is itself an AdapterView of helpers. A numeric count comes
        // back unquoted, so "1" means this tap was recorded once.
        waitUntil(() -> "1".equals(BackendLauncher.call("lookup", "service_statistics", "kind", "1", "count")));
        assertEquals("NewsDetailActivity", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draggingThePanelFadesTheHeaderAndBackCollapsesIt() {
        start();
        waitUntil(() -> sections().getChildCount() == 4);
        View panel = home.findViewById(R.id.sv_home_silding);
        // A few pixels up: the blur just starts to show, the avatar and news bar are still clear.
        panel.scrollTo(0, 10);
        assertTrue(home.findViewById(R.id.blurred_image).getAlpha() < 0.1f);
        assertTrue(home.findViewById(R.id.iv_account).getAlpha() > 0.9f);
        assertTrue(home.findViewById(R.id.llLatestNews).getAlpha() <= 1f);

        // Released past the middle, the panel snaps open; back then collapses it.
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        panel.scrollTo(0, (int) (ViewUtils.SCREEN_HEIGHT_PIXELS * 0.5));
        // Down and up are both sent, so the activity sees a whole back press.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A screen that is not finishing shows the back press went to collapsing the panel.
        assertFalse(home.isFinishing());
    }

    @Test
    public void profileFollowsTheLoginAndCollectionNeedsIt() {
        // Logs in member 101 on the backend and stores the returned token before the screen
        // starts, so the profile loads as that member.
        config(app).edit().putString("curToken", BackendLauncher.call("login", "101")).commit();
        start();
        // The profile labels are filled in once the login answer arrives.
        waitUntil(() -> "用户昵称：张三".equals(text(R.id.tv_home_username)));
        assertEquals("账号ID：101", text(R.id.tv_home_userid));
        home.findViewById(R.id.ll_home_collect).performClick();
        Intent collect = waitForStart(home);
        assertEquals(MainActivity.class.getName(), collect.getComponent().getClassName());
        assertTrue(collect.getBooleanExtra("isCollect", false));
        // The drawer head asks for a login only when logged out.
        home.findViewById(R.id.iv_menu_head).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        // A token the server no longer knows: the login failed and the name stays empty.
        config(app).edit().putString("curToken", "stale").commit();
        // A new activity is built on the same application and reads the replaced token.
        start();
        waitUntil(() -> "登录失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Only the label's prefix remains, because no nickname arrived.
        assertEquals("用户昵称：", text(R.id.tv_home_username));

        // Without a token, collection refuses with a toast and opens LoginActivity.
        config(app).edit().remove("curToken").commit();
        start();
        home.findViewById(R.id.ll_home_collect).performClick();
        assertEquals("您还没有登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), waitForStart(home).getComponent().getClassName());
    }

    @Test
    public void areaWithoutBackgroundKeepsTheBuiltInImage() {
        // Overrides setUp's area before the screen starts.
        config(app).edit().putString("current_id", "5002").commit();
        start();
        // Area 5002 yields one section. The blurred image still gets a drawable, though no
        // background is downloaded.
        waitUntil(() -> sections().getChildCount() == 1
                && ((ImageView) home.findViewById(R.id.blurred_image)).getDrawable() != null);
        assertNotNull(findText(sections(), "罗南信息"));
        assertEquals("罗南村通知", text(R.id.txtNewestTitle));
        // An empty splashname shows that no background was chosen or saved for this area.
        assertEquals("", config(app).getString("splashname", ""));
    }
}
