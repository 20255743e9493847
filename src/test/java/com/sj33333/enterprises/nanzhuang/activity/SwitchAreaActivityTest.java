/*
 * Checks the area choice screen: three wheels for district, town and village built from the
 * server's area tree, search by village name, and confirm, which stores the village id and name,
 * adds a push tag, posts a PostData and opens the main screen. The test object registers itself on
 * the default EventBus in setUp and unregisters in tearDown, and onEvent keeps the latest posted
 * PostData. setUp opens the screen as if from the splash and waits until the default village, 紫南村,
 * shows.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.findText;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SwitchAreaActivityTest {
    private Application app;
    private SwitchAreaActivity activity;
    private TextView location;
    /**
     * Holds the last PostData posted on the bus, and stays null until something is posted.
     */
    private PostData event;

    @Subscribe
    public void onEvent(PostData data) {
        event = data;
    }

    @Before
    public void setUp() {
        app = fresh();
        // Registering before the activity is built means no event posted during its start is
        // missed.
        EventBus.getDefault().register(this);
        Intent start = new Intent(app, SwitchAreaActivity.class).putExtra("isFromSplash", "1");
        activity = Robolectric.buildActivity(SwitchAreaActivity.class, start).setup().get();
        location = activity.findViewById(R.id.tv_location_name);
        waitUntil(() -> "紫南村".equals(location.getText().toString()));
    }

    @After
    public void tearDown() {
        // Unregistering keeps this object off the shared default bus in later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void wheelsFollowTheServersAreaTree() {
        View towns = activity.findViewById(R.id.main_wv2);
        View villages = activity.findViewById(R.id.main_wv3);
        assertNotNull(findText(activity.findViewById(R.id.main_wv1), "南海区"));
        // The first wheel lists districts only; the city itself is not among them.
        assertNull(findText(activity.findViewById(R.id.main_wv1), "佛山市"));
        assertNotNull(findText(villages, "罗南村"));
        // Choosing a town reloads the village wheel, and the location follows that town's first
        // village.
        findText(towns, "张槎街道").performClick();
        assertEquals("大富村", location.getText().toString());
        assertNull(findText(villages, "罗南村"));
        // Choosing a district resets the town and village wheels to that district's first entries.
        findText(activity.findViewById(R.id.main_wv1), "南海区").performClick();
        assertEquals("简村", location.getText().toString());
        assertNotNull(findText(towns, "西樵镇"));
        // 西樵镇 has a 罗南村 of its own: that one is stored, not 南庄镇's.
        findText(villages, "罗南村").performClick();
        activity.findViewById(R.id.btn_confirm_area).performClick();
        assertEquals("5005", config(app).getString("current_id", ""));
    }

    @Test
    public void districtWithoutTownsLeavesNoVillageToConfirm() {
        findText(activity.findViewById(R.id.main_wv1), "三水区").performClick();
        // A district with no towns leaves the location empty.
        assertEquals("", location.getText().toString());
        activity.findViewById(R.id.btn_confirm_area).performClick();
        assertEquals("请先选择您所在的地区", ShadowToast.getTextOfLatestToast());
        assertEquals("", config(app).getString("current_id", ""));
        // When confirm is refused, nothing is stored and no screen starts.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchSelectsTheVillageNamedInTheQuery() {
        ((EditText) activity.findViewById(R.id.et_search)).setText("罗南村委会");
        activity.findViewById(R.id.iv_search_bg).performClick();
        assertEquals("罗南村", location.getText().toString());
        activity.findViewById(R.id.btn_confirm_area).performClick();
        assertEquals("5002", config(app).getString("current_id", ""));
    }

    @Test
    public void searchWithoutMatchKeepsTheChoiceAndSaysSo() {
        ((EditText) activity.findViewById(R.id.et_search)).setText("无此村");
        activity.findViewById(R.id.iv_search_bg).performClick();
        assertEquals("没有搜索到相关数据！", ShadowToast.getTextOfLatestToast());
        // With no match, the earlier selection stays as it was.
        assertEquals("紫南村", location.getText().toString());
    }

    @Test
    public void confirmStoresAreaBindsPushAndGoesOnToMainScreen() {
        activity.findViewById(R.id.btn_confirm_area).performClick();
        assertEquals("5001", config(app).getString("current_id", ""));
        assertEquals("紫南村", config(app).getString("curVillageName", ""));
        // Confirm adds a push tag made of "area_" and the stored id.
        assertTrue(PushAgent.getInstance(app).getTags().contains("area_5001"));
        // The posted PostData carries isChange "yes".
        assertEquals("yes", event.getMap().get("isChange"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity21.class.getName(), next.getComponent().getClassName());
    }
}
