/*
 * Tests the three web pages of the main screen (news, notices and services). It checks the URL and
 * header each page loads, the reload after the area changes, the answers of their JavaScript
 * bridge handlers, the release of the shake sensor and EventBus when the screen is destroyed, the
 * hot topics refresh after a reply, and sharing from the news page. setUp logs member 101 in on
 * the backend and stores the token, area 5001 and village name before opening the main screen, so
 * every page loads as logged in.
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
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.MainActivity;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.activity.MainActivity21;
import com.sj33333.enterprises.nanzhuang.activity.SwitchAreaActivity;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.sj33333.enterprises.nanzhuang.utils.DeviceUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

import backend.BackendLauncher;

@RunWith(RobolectricTestRunner.class)
public class VillagePagesTest {
    private Application app;
    private MainActivity21 main;
    /**
     * The backend token from setUp, expected in each page URL and in the TOKEN header.
     */
    private String token;

    @Before
    public void setUp() {
        app = fresh();
        token = BackendLauncher.call("login", "101");
        config(app).edit().putString("curToken", token).putString("current_id", "5001").putString("curVillageName", "紫南村")
                .commit();
        main = openMain();
    }

    /**
     * Finds the WebView with the given id inside the page of the given fragment class.
     */
    private WebView web(Class<? extends BaseFragment> type, int id) {
        return page(main, type).getView().findViewById(id);
    }

    /**
     * Query strings keep a fixed order: for area "5001" this gives "?token=" + token +
     * "&area_id=5001&device_id=" + the device UUID.
     */
    private String query(String area) {
        return "?token=" + token + "&area_id=" + area + "&device_id=" + DeviceUtils.getUUID(app);
    }

    @Test
    public void pagesLoadWithTokenAndAreaAndReloadWhenTheAreaChanges() {
        WebView news = web(NewsFragment.class, R.id.bwv_new);
        WebView notices = web(NotificationFragment.class, R.id.bwv_notification);
        WebView services = web(ServiceFragment.class, R.id.bwv_live);
        TextView village = page(main, NewsFragment.class).getView().findViewById(R.id.tv_village_name);
        assertEquals("紫南村", village.getText().toString());
        assertEquals("https://portal.example/index.php/Api/HomepageWebview/index" + query("5001"), shadowOf(news).getLastLoadedUrl());
        // The token is also sent as a TOKEN header, not only in the query.
        assertEquals(token, shadowOf(news).getLastAdditionalHttpHeaders().get("TOKEN"));
        assertEquals("https://notice.example/index.php/Api/HomepageWebview/notification" + query("5001"),
                shadowOf(notices).getLastLoadedUrl());
        assertEquals("https://api.example/index.php/Api/PublicServiceWebview/helpmate" + query("5001"),
                shadowOf(services).getLastLoadedUrl());

        page(main, NewsFragment.class).getView().findViewById(R.id.iv_select_village).performClick();
        Intent choose = waitForStart(main);
        assertEquals(SwitchAreaActivity.class.getName(), choose.getComponent().getClassName());
        // The area screen is built from the very intent the page started, so it gets the same
        // extras.
        SwitchAreaActivity area = Robolectric.buildActivity(SwitchAreaActivity.class, choose).setup().get();
        TextView chosen = area.findViewById(R.id.tv_location_name);
        // The screen is only used once the current location name has been filled in.
        waitUntil(() -> chosen.getText().length() > 0);
        ((EditText) area.findViewById(R.id.et_search)).setText("罗南村");
        area.findViewById(R.id.iv_search_bg).performClick();
        area.findViewById(R.id.btn_confirm_area).performClick();

        assertEquals("罗南村", village.getText().toString());
        assertTrue(shadowOf(news).getLastLoadedUrl().endsWith(query("5002")));
        assertTrue(shadowOf(notices).getLastLoadedUrl().endsWith(query("5002")));
        assertTrue(shadowOf(services).getLastLoadedUrl().endsWith(query("5002")));
    }

    @Test
    public void bridgeHandlersAnswerEachPage() throws Exception {
        WebView news = web(NewsFragment.class, R.id.bwv_new);
        // callBridge reads the handler's JSON answer; sendBridge is used where the effect is a
        // started activity instead.
        assertEquals("Android", callBridge(news, "getDeviceInfoHandler", "").getString("platform"));
        assertEquals(200, callBridge(news, "openMotionShakeHandler", "{\"open\":1}").getInt("state_code"));
        assertEquals(200, callBridge(news, "openMotionShakeHandler", "{\"open\":0}").getInt("state_code"));
        Pages.sendBridge(news, "openNewWindowHandler", "{\"module\":\"newscatlist\",\"pid\":\"10\",\"id\":\"11\",\"cat_name\":\"村务公告\"}");
        Intent list = waitForStart(main);
        // A newscatlist module opens the older MainActivity and passes the item's id, not its pid,
        // as homeid.
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("11", list.getStringExtra("homeid"));
        WebView notices = web(NotificationFragment.class, R.id.bwv_notification);
        // The same handler names answer with different state codes on different pages, so each
        // page is checked on its own.
        assertEquals(204, callBridge(notices, "checkLoginHandler", "").getInt("state_code"));
        assertEquals(302, callBridge(notices, "openMotionShakeHandler", "{\"open\":1}").getInt("state_code"));
        WebView services = web(ServiceFragment.class, R.id.bwv_live);
        assertEquals(500, callBridge(services, "showMapHandler", "").getInt("state_code"));
        assertEquals(204, callBridge(services, "navCtlHandler", "").getInt("state_code"));
    }

    @Test
    public void closingTheScreenReleasesTheShakeSensorAndTheEventBus() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // An accelerometer is added so the shake handler has a sensor to listen on.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // A separate controller is built so the test can drive pause, stop and destroy itself.
        ActivityController<MainActivity21> screen = Robolectric.buildActivity(MainActivity21.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WebView news = page(screen.get(), NewsFragment.class).getView().findViewById(R.id.bwv_new);
        callBridge(news, "openMotionShakeHandler", "{\"open\":1}");
        // Opening shake twice must still leave one listener.
        callBridge(news, "openMotionShakeHandler", "{\"open\":1}");
        assertEquals(1, sensors.getListeners().size());
        // The fragments are captured before destroy so the loop can still reach them afterwards.
        List<Fragment> pages = screen.get().getSupportFragmentManager().getFragments();
        screen.pause().stop().destroy();
        assertTrue(sensors.getListeners().isEmpty());
        for (Fragment f : pages) {
            // The class name is the failure message, naming the page that stayed registered.
            assertFalse(f.getClass().getSimpleName(), EventBus.getDefault().isRegistered(f));
        }
    }

    @Test
    public void aReplyRefreshesTheHotTopics() {
        CommentFragment hot = new CommentFragment();
        // The fragment is added without a container; mNetResult is set once its own load finishes.
        main.getSupportFragmentManager().beginTransaction().add(hot, "hot").commitNow();
        waitUntil(() -> hot.mNetResult != null);
        // Clearing it makes the next wait pass only on a new load caused by the posted reply.
        hot.mNetResult = null;
        EventBus.getDefault().post(new PostData().add("reply", "200"));
        waitUntil(() -> hot.mNetResult != null);
    }

    @Test
    public void theNewsPageSharesThroughTheShareBoard() throws Exception {
        // The news page sends the cover, title, description and url through the bridge; the
        // chooser's EXTRA_INTENT must carry the title as subject and text that begins with the
        // description.
        Pages.sendBridge(web(NewsFragment.class, R.id.bwv_new), "openShareHandler",
                "{\"cover\":\"http://portal.example/img/cover.png\",\"title\":\"村务公开\",\"description\":\"本月账目\","
                        + "\"url\":\"http://portal.example/index.php/Api/HomepageWebview/index\"}");
        Intent chooser = waitForStart(main);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("村务公开", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("本月账目"));
    }
}
