/*
 * Checks where the splash screen leads: to the area choice when no area id is stored, to the main
 * screen when one is, to storing the server's profile when a token is stored, and onward even when
 * the phone state permission is refused. Each test writes config before building the activity,
 * since the splash reads it at start.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitForStart;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.sj33333.enterprises.nanzhuang.utils.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendLauncher;

@RunWith(RobolectricTestRunner.class)
public class SplashExActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = fresh();
    }

    @Test
    public void withoutAreaOpensAreaChoiceMarkedAsFromSplash() {
        SplashExActivity a = Robolectric.buildActivity(SplashExActivity.class).setup().get();
        Intent next = waitForStart(a);
        assertEquals(SwitchAreaActivity.class.getName(), next.getComponent().getClassName());
        // isFromSplash "1" marks the area screen as opened from the splash.
        assertEquals("1", next.getStringExtra("isFromSplash"));
        assertEquals("请先选择您所在的地区", ShadowToast.getTextOfLatestToast());
        // The splash finishes itself once it has moved on.
        assertTrue(a.isFinishing());
    }

    @Test
    public void withStoredAreaOpensMainScreen() {
        config(app).edit().putString("current_id", "5001").commit();
        SplashExActivity a = Robolectric.buildActivity(SplashExActivity.class).setup().get();
        assertEquals(MainActivity21.class.getName(), waitForStart(a).getComponent().getClassName());
    }

    @Test
    public void withStoredTokenStoresTheServersProfile() {
        String token = BackendLauncher.call("login", "101");
        config(app).edit().putString("curToken", token).putString("current_id", "5001").commit();
        Robolectric.buildActivity(SplashExActivity.class).setup();
        // The profile is stored as JSON under userInfoJson; member 101's name and phone number in
        // it show it came from the server.
        waitUntil(() -> config(app).getString("userInfoJson", "").contains("张三"));
        assertTrue(config(app).getString("userInfoJson", "").contains("13800000001"));
    }

    @Test
    public void withoutPhonePermissionStillStarts() {
        // A new process that has not worked out the device id yet, on a phone that refused the permission.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedUUID", null);
        // Both the app's permission and the telephony shadow's flag are turned off, so reading
        // phone state fails either way.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        SplashExActivity a = Robolectric.buildActivity(SplashExActivity.class).setup().get();
        assertEquals(SwitchAreaActivity.class.getName(), waitForStart(a).getComponent().getClassName());
    }
}
