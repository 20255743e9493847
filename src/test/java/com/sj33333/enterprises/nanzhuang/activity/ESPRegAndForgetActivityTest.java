/*
 * Drives ESPRegAndForgetActivity under Robolectric in its two modes, chosen by the int extra
 * "type": 1 opens registration and 0 opens the password reset for the account already logged in
 * through the ESP login. Each test builds the screen with open, fills fields through EspSteps.type
 * and clicks buttons. Because server answers arrive asynchronously, a test then waits for a toast
 * or for the activity to finish. The verification code is read back from the test backend with
 * BackendLauncher.call("lastCode", mobile, purpose). Stored rows are checked with "lookup", which
 * answers with the value as a JSON string, or null when no row matches.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.espLogin;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.text;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.sj33333.enterprises.nanzhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendLauncher;

@RunWith(RobolectricTestRunner.class)
public class ESPRegAndForgetActivityTest {
    /**
     * The Application returned by fresh() in setUp; open uses it to build its Intent, and
     * config(app) reads the stored preferences.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before every test so each starts from the state fresh() prepares; the reset test
        // relies on no earlier ESP login being present.
        app = fresh();
    }

    private ESPRegAndForgetActivity open(int type) {
        Intent i = new Intent(app, ESPRegAndForgetActivity.class).putExtra("type", type);
        // setup() takes the activity through create, start and resume, so its views are ready on
        // return; for type 0 without a login it may already be finishing.
        return Robolectric.buildActivity(ESPRegAndForgetActivity.class, i).setup().get();
    }

    /**
     * Used after clicks whose toast comes from an asynchronous server answer; checks of local form
     * validation read the latest toast straight away instead.
     */
    private static void toast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registersWithTheRequestedCodeAndTheAccountLogsIn() {
        ESPRegAndForgetActivity a = open(1);
        assertEquals("注册账户", text(a, R.id.tv_header_middle));
        assertEquals(View.GONE, a.findViewById(R.id.ll_pw2).getVisibility());
        // An eleven-digit mobile passes the format check that the ten-digit one in the next test
        // fails.
        type(a, R.id.et_regandforget_phonenum, "13900000009");
        a.findViewById(R.id.tv_regandforget_getcode).performClick();
        toast("验证码请求发送成功,请留意短信通知");
        // The backend keeps the code it sent per mobile and purpose, here "register"; the reset
        // test asks for "reset".
        type(a, R.id.et_regandforget_vericode, BackendLauncher.call("lastCode", "13900000009", "register"));
        type(a, R.id.et_regand_name, "陈七");
        // Choosing rb_woman is stored as gender 2, which the lookup at the end checks.
        a.findViewById(R.id.rb_woman).performClick();
        type(a, R.id.et_regandforget_pw1, "newpass1");
        a.findViewById(R.id.tv_regandforget_submit).performClick();
        // The activity finishes itself after a successful submit, so the success toast is read
        // only once it is finishing.
        waitUntil(a::isFinishing);
        assertEquals("已成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("\"2\"", BackendLauncher.call("lookup", "members", "mobile", "13900000009", "gender"));

        // Logging in with the new password through the login screen shows the account works; a
        // non-empty curToken is the sign of success.
        espLogin("13900000009", "newpass1");
        assertFalse(config(app).getString("curToken", "").isEmpty());
    }

    @Test
    public void registerChecksFormAndServerRefusesKnownMobileAndWrongCode() {
        ESPRegAndForgetActivity a = open(1);
        // Ten digits fail the local format check, so the toast is already there without waiting.
        type(a, R.id.et_regandforget_phonenum, "1380000000");
        a.findViewById(R.id.tv_regandforget_getcode).performClick();
        assertEquals("手机号码格式错误，请重新输入", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_regandforget_phonenum, "13800000001");
        // 13800000001 is an account the other tests log in with, so the server refuses to send a
        // register code and none is stored.
        a.findViewById(R.id.tv_regandforget_getcode).performClick();
        toast("该手机号已注册");
        assertNull(BackendLauncher.call("lastCode", "13800000001", "register"));

        // The form checks run in the order name, gender, verification code, and each click stops
        // at the first that fails.
        type(a, R.id.et_regandforget_phonenum, "13900000008");
        a.findViewById(R.id.tv_regandforget_submit).performClick();
        assertEquals("请填写姓名!", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_regand_name, "陈七");
        a.findViewById(R.id.tv_regandforget_submit).performClick();
        assertEquals("请选择性别!", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.rb_man).performClick();
        a.findViewById(R.id.tv_regandforget_submit).performClick();
        assertEquals("未输入验证码!", ShadowToast.getTextOfLatestToast());
        // A made-up code never requested for this mobile; the server refuses it, the screen stays
        // open and no member row is created.
        type(a, R.id.et_regandforget_vericode, "123456");
        type(a, R.id.et_regandforget_pw1, "newpass1");
        a.findViewById(R.id.tv_regandforget_submit).performClick();
        toast("验证码错误或已过期");
        assertFalse(a.isFinishing());
        assertNull(BackendLauncher.call("lookup", "members", "mobile", "13900000008", "id"));
    }

    @Test
    public void resetTakesTheLoggedInMobileAndChangesThePassword() {
        // Without an ESP login the reset screen has no mobile to use, so it toasts and finishes
        // during setup.
        assertTrue(open(0).isFinishing());
        assertEquals("获取用户信息失败，无法修改密码", ShadowToast.getTextOfLatestToast());

        espLogin("13800000001", "secret01");
        ESPRegAndForgetActivity a = open(0);
        assertEquals("找回密码", text(a, R.id.tv_header_middle));
        // The logged-in mobile is filled in and the field is not focusable, so the reset applies
        // to that account.
        assertEquals("13800000001", text(a, R.id.et_regandforget_phonenum));
        assertFalse(a.findViewById(R.id.et_regandforget_phonenum).isFocusable());
        assertEquals(View.GONE, a.findViewById(R.id.ll_name).getVisibility());
        a.findViewById(R.id.tv_regandforget_getcode).performClick();
        toast("验证码请求发送成功,请留意短信通知");
        type(a, R.id.et_regandforget_vericode, BackendLauncher.call("lastCode", "13800000001", "reset"));
        type(a, R.id.et_regandforget_pw1, "changed1");
        // Mismatched passwords are caught locally, before any request, so the toast is read at
        // once.
        type(a, R.id.et_regandforget_pw2, "changed2");
        a.findViewById(R.id.tv_regandforget_submit).performClick();
        assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_regandforget_pw2, "changed1");
        a.findViewById(R.id.tv_regandforget_submit).performClick();
        waitUntil(a::isFinishing);
        // Member 101 is the account behind 13800000001.
        assertEquals("\"changed1\"", BackendLauncher.call("lookup", "members", "id", "101", "password"));
    }
}
