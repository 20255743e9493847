/*
 * Checks that MainActivity21 shows seven pages, with a matching TabLayout, in a fixed order of
 * fragment classes, and keeps them all added. It also checks how checkLoginAndAuth routes by the
 * ESP login. With no login it opens ESPLoginActivity. An uncertified account goes to
 * ESPCheckActivity with status 2, and a certified one stays on the main screen. setUp resets state
 * with fresh and clears the static session user info.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.espLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.Session;
import com.sj33333.enterprises.nanzhuang.fragment.HomeFragment;
import com.sj33333.enterprises.nanzhuang.fragment.IntroFragment;
import com.sj33333.enterprises.nanzhuang.fragment.NewsFragment;
import com.sj33333.enterprises.nanzhuang.fragment.NotificationFragment;
import com.sj33333.enterprises.nanzhuang.fragment.PersonalFragment;
import com.sj33333.enterprises.nanzhuang.fragment.ServiceFragment;
import com.sj33333.enterprises.nanzhuang.fragment.TalkFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivity21Test {
    @Before
    public void setUp() {
        fresh();
        Session.setUserInfoEx(null);
    }

    @Test
    public void everyPageIsThereInOrderAndKeptAlive() {
        MainActivity21 main = Robolectric.setupActivity(MainActivity21.class);
        ViewPager pager = main.findViewById(R.id.vp_main21);
        // The expected order of the pages; index i must match adapter item i.
        Class<?>[] order = {HomeFragment.class, IntroFragment.class, TalkFragment.class, PersonalFragment.class,
                NewsFragment.class, NotificationFragment.class, ServiceFragment.class};
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(order.length, adapter.getCount());
        assertEquals(order.length, ((TabLayout) main.findViewById(R.id.tl_main21)).getTabCount());
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], adapter.getItem(i).getClass());
            // Every page is added at start, not only the visible one and its neighbours.
            assertTrue(adapter.getItem(i).isAdded());
        }
        // Kept to show page 0 keeps its view after the pager moves to the last page and back.
        View home = adapter.getItem(0).getView();
        pager.setCurrentItem(order.length - 1);
        // idle runs the main-looper work the page change posted, so the move is complete before
        // the next one.
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The same view instance means page 0 was not torn down and rebuilt.
        assertSame(home, adapter.getItem(0).getView());
        assertTrue(adapter.getItem(2).isAdded());
    }

    @Test
    public void checkLoginAndAuthOpensTheLoginWithoutAnEspLogin() {
        MainActivity21 main = Robolectric.setupActivity(MainActivity21.class);
        main.checkLoginAndAuth();
        assertEquals(ESPLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkLoginAndAuthSendsAnUncertifiedEnterpriseToCertification() {
        // This account is logged in but is not yet certified as an enterprise.
        espLogin("13800000312", "secret312");
        MainActivity21 main = Robolectric.setupActivity(MainActivity21.class);
        main.checkLoginAndAuth();
        Intent check = shadowOf(main).getNextStartedActivity();
        assertEquals(ESPCheckActivity.class.getName(), check.getComponent().getClassName());
        // Status 2 is the value passed to the certification screen for this account.
        assertEquals(2, check.getIntExtra("status", -1));
    }

    @Test
    public void checkLoginAndAuthLetsACertifiedEnterpriseStay() {
        espLogin("13800000001", "secret01");
        MainActivity21 main = Robolectric.setupActivity(MainActivity21.class);
        main.checkLoginAndAuth();
        // No started activity means a certified account stays on the main screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
