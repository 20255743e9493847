/*
 * Checks the two entries of ESPSettingActivity for a user who logs in through the ESP login in
 * setUp. Logout must end the token on the server, empty loginInfo and curToken in the preferences,
 * and finish the screen. Changing the password opens ESPRegAndForgetActivity in its reset mode,
 * type 0.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.espLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.sj33333.enterprises.nanzhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ESPSettingActivityTest {
    private Application app;
    private ESPSettingActivity a;

    @Before
    public void setUp() {
        app = fresh();
        // The login must come before the screen is built, so the screen starts with a stored
        // token.
        espLogin("13800000001", "secret01");
        a = Robolectric.buildActivity(ESPSettingActivity.class).setup().get();
    }

    @Test
    public void logoutClearsTheEspLoginAndEndsTheToken() {
        // Saved so it can be written back later, to show the server no longer accepts it.
        String token = config(app).getString("curToken", "");
        a.findViewById(R.id.ll_setting_logout).performClick();
        waitUntil(a::isFinishing);
        assertEquals("注销完成", ShadowToast.getTextOfLatestToast());
        // The default "x" tells an emptied key apart from a missing one: both keys must be present
        // and empty.
        assertEquals("", config(app).getString("loginInfo", "x"));
        assertEquals("", config(app).getString("curToken", "x"));

        // the server has forgotten the token: a second logout with it is refused
        config(app).edit().putString("curToken", token).commit();
        // A new screen uses the restored token; the server's refusal toasts and leaves the screen
        // open.
        ESPSettingActivity again = Robolectric.buildActivity(ESPSettingActivity.class).setup().get();
        again.findViewById(R.id.ll_setting_logout).performClick();
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void changePasswordOpensTheResetScreen() {
        a.findViewById(R.id.ll_setting_changepw).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ESPRegAndForgetActivity.class.getName(), next.getComponent().getClassName());
        // The default -1 makes a missing extra fail instead of passing as 0.
        assertEquals(0, next.getIntExtra("type", -1));
    }
}
