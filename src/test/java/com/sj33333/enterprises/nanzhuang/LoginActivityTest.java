/*
 * Robolectric tests of LoginActivity's SMS-code and third-party logins against the backend behind
 * BackendLauncher, with area 5002 stored before each screen is built. Third-party sign-ins take
 * their answer from the system property umeng.signin.<platform>. A test sets it, and tearDown
 * clears all three, because system properties outlive a single test in the same JVM. Outcomes are
 * checked through the stored preferences curId, curToken and veritime.
 */
package com.sj33333.enterprises.nanzhuang;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendLauncher;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = fresh();
        config(app).edit().putString("current_id", "5002").commit();
    }

    @After
    public void tearDown() {
        for (String p : new String[]{"SINA", "QQ", "WEIXIN"}) {
            System.clearProperty("umeng.signin." + p);
        }
    }

    private static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void smsCodeLogsInAndStoresTheToken() {
        LoginActivity login = start();
        TextView getCode = login.findViewById(R.id.tv_login_veri);
        type(login, R.id.et_login_phone, "13800000002");
        getCode.performClick();
        // The button is disabled once the code request succeeds and the countdown starts. The
        // backend then holds the code sent to this phone.
        waitUntil(() -> !getCode.isEnabled());
        String code = BackendLauncher.call("lastCode", "13800000002", "sms");
        assertNotNull(code);
        assertTrue(getCode.getText().toString().startsWith("获取验证码("));

        // The countdown goes on in a screen opened again within the minute.
        TextView again = start().findViewById(R.id.tv_login_veri);
        // The label's count begins with 5, e.g. 59, so at most ten seconds of the minute have
        // gone.
        assertFalse(again.isEnabled());
        assertTrue(again.getText().toString().startsWith("获取验证码(5"));

        type(login, R.id.et_login_veri, code);
        login.findViewById(R.id.textview_login).performClick();
        waitUntil(login::isFinishing);
        // Result code 1 and curId 102, the backend member for this phone, show a completed login
        // that leaves a token behind.
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals("102", config(app).getString("curId", ""));
        assertFalse(config(app).getString("curToken", "").isEmpty());
    }

    @Test
    public void thirdPartyLoginThroughTheSignInReachesTheServer() {
        // A platform without an account: the user is sent to the phone login.
        LoginActivity login = start();
        login.findViewById(R.id.ll_login_weibo).performClick();
        assertEquals("请先通过手机号登录！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // An account bound on the server logs in as its member.
        System.setProperty("umeng.signin.WEIXIN", "wx-101,张三");
        // The property set just above is read when WEIXIN is tapped, and it names the bound
        // account.
        login.findViewById(R.id.ll_login_weixin).performClick();
        waitUntil(login::isFinishing);
        assertEquals("101", config(app).getString("curId", ""));
        // The wechat flag records that this login came through WEIXIN.
        assertTrue(config(app).getBoolean("wechat", false));

    }

    @Test
    public void emptyPhoneNumberIsRefused() {
        LoginActivity login = start();
        TextView getCode = login.findViewById(R.id.tv_login_veri);
        getCode.performClick();
        // mModel is set once the request has been handled, and status 0 marks it refused.
        waitUntil(() -> login.mModel != null);
        assertEquals(0, login.mModel.getStatus());
        // Runs the UI updates posted after the refusal before the button is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
        // veritime stays 0, so no countdown was recorded.
        assertEquals(0, config(app).getLong("veritime", 0));
    }
}
