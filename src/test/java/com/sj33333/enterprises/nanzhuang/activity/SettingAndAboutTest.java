/*
 * Checks the settings screen's three buttons and the about screen: the version label, the two help
 * pages opened in the web view activity, and the update check that offers the server's newer
 * download. page() fetches a URL directly so the test can see the content the web view would load.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitForStart;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SettingAndAboutTest {

    @Before
    public void setUp() {
        fresh();
    }

    private static String started(android.app.Activity a) {
        // getNextStartedActivity takes started intents in order, so each call returns the one the
        // preceding click started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsOpenAboutAndTheAreaChoice() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.btn_about).performClick();
        assertEquals(AboutActivity.class.getName(), started(s));
        s.findViewById(R.id.btn_change_area).performClick();
        assertEquals(SwitchAreaActivity.class.getName(), started(s));
        s.findViewById(R.id.btn_back).performClick();
        assertTrue(s.isFinishing());
    }

    /** The page the web view would load. */
    private static String page(String url) throws Exception {
        // try-with-resources closes the stream; readAllBytes needs Java 9 or later, and UTF-8
        // decoding keeps the Chinese headings intact for the checks.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheHelpPages() throws Exception {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("2.2.0", ((TextView) a.findViewById(R.id.what_version)).getText().toString());
        assertEquals("关于APP", ((TextView) a.findViewById(R.id.tv_header_middle)).getText().toString());
        a.findViewById(R.id.ll_about_help).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://helpdesk.example/forum/view/46679/", help.getStringExtra("url"));
        // Fetching the URL checks that the page exists and has the expected heading, not only that
        // the intent names it.
        assertTrue(page(help.getStringExtra("url")).contains("<h1>使用帮助</h1>"));
        a.findViewById(R.id.ll_about_problem).performClick();
        String problems = shadowOf(a).getNextStartedActivity().getStringExtra("url");
        assertEquals("https://helpdesk.example/request/guest/", problems);
        assertTrue(page(problems).contains("<h1>常见问题</h1>"));
        a.findViewById(R.id.tv_header_left).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void checkUpdateOffersTheServersDownload() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        a.findViewById(R.id.ll_about_update).performClick();
        // The dialog appears only once the update check's reply is in.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2.3.0 版：新增热门话题提醒，修复已知问题。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent view = waitForStart(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent's data ends with the 2.3.0 apk, the same version the dialog's message
        // describes.
        assertTrue(view.getDataString(), view.getDataString().endsWith("/download/nanzhuang-2.3.0.apk"));
    }
}
