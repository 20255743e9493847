/*
 * Tests LoginActivityChowing, the login by mobile, identity number and SMS code. It runs in
 * resident mode and, with the boolean extra "visit", in a visitor mode without the name and
 * identity row. setUp clears the session user info and stores current_id 5001, which a login turns
 * into identityAreaId and the area push tag. setUp also subscribes the test to EventBus, so each
 * PostData posted during a test is added to events in order; tearDown unsubscribes. A test sends a
 * code with requestCode, reads it from the test backend, submits with login, then checks
 * preferences, session, events and push tags.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.Session;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.BackendLauncher;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityChowingTest {
    private Application app;
    private LoginActivityChowing activity;
    /**
     * Filled by onEvent with each posted PostData's map; in a login, the first asks for user info
     * and the second reports the result and visitor flag.
     */
    private final List<Map<String, String>> events = new ArrayList<>();

    @Subscribe
    public void onEvent(PostData data) {
        // Registered in setUp, so it receives every PostData posted while the test runs.
        events.add(data.getMap());
    }

    @Before
    public void setUp() {
        app = fresh();
        // The user info lives in the Session class rather than the activity, so it is cleared
        // before each test.
        Session.setUserInfoEx(null);
        config(app).edit().putString("current_id", "5001").commit();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without unregistering, this test object would keep collecting events from later tests.
        EventBus.getDefault().unregister(this);
    }

    private void start(boolean visit) {
        // The "visit" extra picks visitor mode when true and resident identity login when false.
        Intent i = new Intent(app, LoginActivityChowing.class).putExtra("visit", visit);
        activity = Robolectric.buildActivity(LoginActivityChowing.class, i).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Asks for a code for the mobile and returns what the SMS says. */
    private String requestCode(String mobile) {
        type(R.id.et_sj_phone_number, mobile);
        activity.findViewById(R.id.tv_login_getvercode).performClick();
        waitUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        return BackendLauncher.call("lastCode", mobile, "sms");
    }

    /**
     * Only local validation shows its toast right away; server answers must be waited for by the
     * caller.
     */
    private void login(String idNumber, String code) {
        type(R.id.et_sj_identity_number, idNumber);
        type(R.id.et_sj_login_vercode, code);
        activity.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void identityLoginStoresTokenAndProfileAndPostsLoginEvents() {
        start(false);
        assertEquals("身份登录", ((TextView) activity.findViewById(R.id.tv_header_middle)).getText().toString());
        String code = requestCode("13800000001");
        TextView button = activity.findViewById(R.id.tv_login_getvercode);
        // The resend countdown runs on the main looper, so it moves only when the test idles that
        // looper.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59 S", button.getText().toString());
        login("12345678", code);
        // The token is stored asynchronously; the other keys are read only after it appears.
        waitUntil(() -> !config(app).getString("curToken", "").isEmpty());
        String token = config(app).getString("curToken", "");
        assertEquals("101", config(app).getString("curId", ""));
        assertEquals("1", config(app).getString("is_identity", ""));
        assertEquals("5001", config(app).getString("identityAreaId", ""));
        assertFalse(config(app).getBoolean("visit", true));
        // The stored user info JSON includes the token just issued.
        assertTrue(config(app).getString("userInfoJson", "").contains(token));
        assertEquals("张三", Session.getUserInfoEx().data.get(0).nickname);
        assertEquals("true", events.get(0).get("getUserInfo"));
        assertEquals("success", events.get(1).get("is_login_success"));
        assertEquals("false", events.get(1).get("is_Visit"));
        // The area id from current_id becomes the push tag area_5001.
        assertTrue(PushAgent.getInstance(app).getTags().contains("area_5001"));
        assertTrue(activity.isFinishing());
        // the code is used up
        assertNull(BackendLauncher.call("lastCode", "13800000001", "sms"));
    }

    @Test
    public void visitorLoginOpensAnAccountForTheMobile() {
        start(true);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_name_id).getVisibility());
        assertEquals("游客登录", ((TextView) activity.findViewById(R.id.tv_header_middle)).getText().toString());
        // The identity number is left empty; the visitor form has no identity row.
        login("", requestCode("13900000005"));
        waitUntil(() -> !config(app).getString("curToken", "").isEmpty());
        assertEquals("0", config(app).getString("is_identity", ""));
        assertTrue(config(app).getBoolean("visit", false));
        assertEquals("true", events.get(1).get("is_Visit"));
        // A new member was created for the mobile, and its id is the stored curId; lookup quotes
        // the value.
        assertEquals("\"" + config(app).getString("curId", "") + "\"",
                BackendLauncher.call("lookup", "members", "mobile", "13900000005", "id"));
    }

    @Test
    public void wrongCodeIsRefusedAndAsksForTheName() {
        start(false);
        String code = requestCode("13800000001");
        // Picks a code certain to differ from the one sent.
        login("12345678", code.equals("000000") ? "111111" : "000000");
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", config(app).getString("curToken", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_name_login).getVisibility());
        // A refused login posts no events and stores no token.
        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void villagerOnANewMobileLogsInOnceTheNameMatches() {
        start(false);
        // 13700000007 is not the mobile on record for identity 12345678, so the server asks for
        // the name.
        String code = requestCode("13700000007");
        login("12345678", code);
        waitUntil(() -> "手机号码与登记不符，请输入姓名核实".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_name_login).getVisibility());
        type(R.id.et_name_login, "张三");
        // The same code is resubmitted with the name; a match logs in member 101 and records the
        // new mobile.
        activity.findViewById(R.id.tv_login).performClick();
        waitUntil(() -> "101".equals(config(app).getString("curId", "")));
        assertEquals("\"13700000007\"", BackendLauncher.call("lookup", "members", "id", "101", "mobile"));
    }

    @Test
    public void badInputIsCaughtBeforeAnyRequest() {
        start(false);
        // Seven digits fail the local format check, so no code is requested and none is stored.
        type(R.id.et_sj_phone_number, "1380000");
        activity.findViewById(R.id.tv_login_getvercode).performClick();
        assertEquals("手机号码格式错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(BackendLauncher.call("lastCode", "1380000", "sms"));
        type(R.id.et_sj_phone_number, "13800000001");
        // A four-digit identity number is refused locally with the unknown-villager toast.
        login("1234", "123456");
        assertEquals("该村民不存在，请游客登录", ShadowToast.getTextOfLatestToast());
        // A five-digit code is refused locally, before any request.
        login("12345678", "12345");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }
}
