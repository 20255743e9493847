package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.sj33333.enterprises.nanzhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivity21Test {
    private Application app;

    /** Logs in on the ESP login screen as the user would; loginInfo then holds the server's answer. */
    static void espLogin(String mobile, String password) {
        ESPLoginActivity login = Robolectric.setupActivity(ESPLoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        waitUntil(login::isFinishing);
    }

    @Before
    public void setUp() {
        app = fresh();
    }

    @Test
    public void checkLoginAndAuthOpensTheLoginWithoutAnEspLogin() {
        MainActivity21 main = Robolectric.setupActivity(MainActivity21.class);
        main.checkLoginAndAuth();
        assertEquals(ESPLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkLoginAndAuthSendsAnUncertifiedEnterpriseToCertification() {
        espLogin("13800000312", "secret312");
        MainActivity21 main = Robolectric.setupActivity(MainActivity21.class);
        main.checkLoginAndAuth();
        Intent check = shadowOf(main).getNextStartedActivity();
        assertEquals(ESPCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(2, check.getIntExtra("status", -1));

        config(app).edit().clear().commit();
        espLogin("13800000002", "secret02");
        main.checkLoginAndAuth();
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("status", -1));
    }

    @Test
    public void checkLoginAndAuthLetsACertifiedEnterpriseStay() {
        espLogin("13800000001", "secret01");
        MainActivity21 main = Robolectric.setupActivity(MainActivity21.class);
        main.checkLoginAndAuth();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
