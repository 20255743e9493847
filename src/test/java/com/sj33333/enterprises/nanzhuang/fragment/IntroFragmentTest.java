/*
 * Tests the appeal page of the main screen, built on the same layout ids as the home page. It
 * covers the page's URL, header and publish button, guideline tips that wait until the page is on
 * screen, the CorpCircle window, and recovery after an offline load. setUp opens MainActivity21
 * fresh and keeps IntroFragment's root view, so every lookup stays inside this page.
 */
package com.sj33333.enterprises.nanzhuang.fragment;

import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitForStart;
import static com.sj33333.enterprises.nanzhuang.fragment.Pages.openMain;
import static com.sj33333.enterprises.nanzhuang.fragment.Pages.page;
import static com.sj33333.enterprises.nanzhuang.fragment.Pages.sendBridge;
import static com.sj33333.enterprises.nanzhuang.fragment.Pages.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.activity.ESPLoginActivity;
import com.sj33333.enterprises.nanzhuang.activity.EspCorpCircleActivity;
import com.sj33333.enterprises.nanzhuang.activity.MainActivity21;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroFragmentTest {
    private MainActivity21 main;
    private View root;

    @Before
    public void setUp() {
        fresh();
        main = openMain();
        root = page(main, IntroFragment.class).getView();
    }

    @Test
    public void appealPageAndPublishButtonAsksForTheEspLogin() {
        assertEquals("https://appeal.example/app/appeal/index", shadowOf((WebView) root.findViewById(R.id.bwv_home)).getLastLoadedUrl());
        assertEquals("企业诉求", ((TextView) root.findViewById(R.id.tv_header_middle)).getText().toString());
        TextView publish = root.findViewById(R.id.tv_header_right);
        assertEquals("诉求发布", publish.getText().toString());
        // Without an ESP login, the publish button starts the ESP login screen.
        publish.performClick();
        assertEquals(ESPLoginActivity.class.getName(), waitForStart(main).getComponent().getClassName());
    }

    @Test
    public void guidelineTipsShowOnceWhenThePageIsShown() throws Exception {
        // Guideline tips sent while this page is off screen are held back, so no dialog exists
        // yet.
        sendBridge((WebView) root.findViewById(R.id.bwv_home), "openNewWindowHandler",
                "{\"module\":\"guideline\",\"parameters\":\"[{\\\"title\\\":\\\"须知\\\",\\\"content\\\":\\\"如实填写\\\"}]\"}");
        assertNull(ShadowDialog.getLatestDialog());
        // Showing the page through the pager brings up the tips dialog with the content that was
        // sent.
        show(main, IntroFragment.class);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertNotNull(com.sj33333.enterprises.nanzhuang.TestSupport.findText(tips.getWindow().getDecorView(), "如实填写"));
        // The dismissed dialog stays closed after switching to the home page and back again.
        tips.dismiss();
        show(main, HomeFragment.class);
        show(main, IntroFragment.class);
        assertTrue(!tips.isShowing());
    }

    @Test
    public void corpCircleOpensTheBusinessPost() throws Exception {
        // Module CorpCircle starts EspCorpCircleActivity.
        sendBridge((WebView) root.findViewById(R.id.bwv_home), "openNewWindowHandler", "{\"module\":\"CorpCircle\"}");
        assertEquals(EspCorpCircleActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        // A page from another host that calls checkLoginHandler gets no reply.
        assertFalse(Pages.answers((WebView) root.findViewById(R.id.bwv_home), "https://other.example/", "checkLoginHandler"));
    }

    @Test
    public void aPullAfterAnOfflineLoadHidesTheNoNetworkImage() throws Exception {
        // Runs the same offline-then-pull check as the home page, on this page's root.
        Pages.offlineLoadThenPull(root);
    }
}
