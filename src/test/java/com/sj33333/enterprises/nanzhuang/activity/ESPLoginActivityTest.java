/*
 * Robolectric tests for ESPLoginActivity, rebuilt against a fresh backend before each test. An
 * empty username or password is refused at once with a toast. A wrong password waits for the
 * server's message and leaves curToken and loginInfo empty. A good login stores the server's user
 * record as loginInfo JSON and its token as curToken. The forget and register links start an
 * activity that differs only in its type extra.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.sj33333.enterprises.nanzhuang.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ESPLoginActivityTest {
    private Application app;
    private ESPLoginActivity a;

    @Before
    public void setUp() {
        app = fresh();
        a = Robolectric.buildActivity(ESPLoginActivity.class).setup().get();
    }

    @Test
    public void emptyNameIsRefusedAndGoodLoginStoresLoginInfoAndToken() throws Exception {
        type(a, R.id.et_login_password, "secret01");
        a.findViewById(R.id.tv_login).performClick();
        // Checked without waiting, so the empty-name refusal happens before any request.
        assertEquals("未输入用户名!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        type(a, R.id.et_login_username, "13800000001");
        a.findViewById(R.id.tv_login).performClick();
        waitUntil(a::isFinishing);
        JSONObject info = new JSONObject(config(app).getString("loginInfo", ""));
        assertEquals("101", info.getString("id"));
        assertEquals("201", info.getString("ent_id"));
        assertEquals("1", info.getString("ent_status"));
        // The token is stored twice, inside loginInfo and on its own as curToken, and the two must
        // match.
        assertEquals(info.getString("token"), config(app).getString("curToken", ""));
        assertFalse(info.getString("token").isEmpty());
        // 213333 is the result code the activity finishes with after a good login.
        assertEquals(213333, shadowOf(a).getResultCode());
    }

    @Test
    public void wrongPasswordShowsTheServersReasonAndStoresNothing() {
        type(a, R.id.et_login_username, "13800000001");
        a.findViewById(R.id.tv_login).performClick();
        assertEquals("未输入密码!", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_login_password, "secret02");
        a.findViewById(R.id.tv_login).performClick();
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("", config(app).getString("curToken", ""));
        assertEquals("", config(app).getString("loginInfo", ""));
    }

    @Test
    public void forgetAndRegisterOpenTheSameScreenWithTheirType() {
        a.findViewById(R.id.tv_login_forget).performClick();
        // type is 0 for forget and 1 for register; getNextStartedActivity consumes each start, so
        // the second assert sees only the register intent.
        assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra("type", -1));
        a.findViewById(R.id.tv_login_reg).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("type", -1));
    }
}
