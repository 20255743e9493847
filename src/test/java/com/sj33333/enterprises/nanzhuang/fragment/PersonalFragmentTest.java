/*
 * Tests the personal page of the main screen against the local backend: the rows shown when logged
 * out, a logged-in profile and the screens its rows open, rows that depend on the area, the daily
 * sign-in, logout and the share text. Each test starts from fresh() with area 5001 stored. It may
 * then store a backend login token, and only after that calls open(), which builds the main screen
 * and takes the page's view. Every click is checked through the intent it starts or the toast it
 * shows.
 */
package com.sj33333.enterprises.nanzhuang.fragment;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitForStart;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static com.sj33333.enterprises.nanzhuang.fragment.Pages.openMain;
import static com.sj33333.enterprises.nanzhuang.fragment.Pages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.Session;
import com.sj33333.enterprises.nanzhuang.activity.LoginActivityChowing;
import com.sj33333.enterprises.nanzhuang.activity.MainActivity21;
import com.sj33333.enterprises.nanzhuang.activity.MyQuestionActivity;
import com.sj33333.enterprises.nanzhuang.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendLauncher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {
    /**
     * The application returned by fresh(); config(app) reads and writes the stored keys the page
     * uses.
     */
    private Application app;
    private MainActivity21 main;
    /**
     * The personal page's view from the latest open(); a second open() replaces it, as in the
     * sign-in test.
     */
    private View root;

    @Before
    public void setUp() {
        app = fresh();
        // Area 5001 is the one member 101 counts as a villager of; the other-area test overwrites
        // it with 5002 before opening.
        config(app).edit().putString("current_id", "5001").commit();
    }

    private void open() {
        main = openMain();
        root = page(main, PersonalFragment.class).getView();
    }

    /**
     * Logs the member id in on the backend and stores the token under curToken, then returns it so
     * URL assertions can embed it.
     */
    private String token(String memberId) {
        String token = BackendLauncher.call("login", memberId);
        config(app).edit().putString("curToken", token).commit();
        return token;
    }

    private void waitForProfile() {
        // The profile arrives in the background, so tests wait for this row to appear before
        // reading any profile field.
        waitUntil(() -> root.findViewById(R.id.ll_personal_data).getVisibility() == View.VISIBLE);
    }

    /** Taps "share the app" until the share stand-in offers a text holding part (the share text loads in the background). */
    private String shareText(String part) {
        // A one-element array lets the lambda hand the text back. Each retry taps again and reads
        // the next started activity, a chooser whose EXTRA_INTENT carries the text.
        String[] text = {""};
        waitUntil(() -> {
            root.findViewById(R.id.ll_app_share).performClick();
            Intent chooser = shadowOf(main).getNextStartedActivity();
            text[0] = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            return text[0].contains(part);
        });
        return text[0];
    }

    @Test
    public void loggedOutShowsTheLoginRows() {
        open();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_login_layout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_personal_data).getVisibility());
        // The villager button must send visit=false; the default of true makes the check fail if
        // the extra is absent.
        root.findViewById(R.id.tv_villager_login).performClick();
        Intent login = waitForStart(main);
        assertEquals(LoginActivityChowing.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("visit", true));
        root.findViewById(R.id.tv_visitor_login).performClick();
        // Here the default is false, so only an explicit visit=true passes.
        assertTrue(waitForStart(main).getBooleanExtra("visit", false));
        root.findViewById(R.id.ll_my_question).performClick();
        // Logged out, this row starts nothing and only shows a toast.
        assertEquals("请先登录，再浏览我的提问", ShadowToast.getTextOfLatestToast());
        // Logged out, the text is a title followed by the same download link twice.
        assertEquals("一门通APP下载地址\nhttp://download.example/yimentong\nhttp://download.example/yimentong",
                shareText("yimentong"));
    }

    @Test
    public void theProfileFromTheServerShowsAVillagerOfTheArea() {
        token("101");
        open();
        waitForProfile();
        assertEquals("zhangsan", ((TextView) root.findViewById(R.id.tv_personal_name)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.ll_login_layout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_my_contribution).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_my_file).getVisibility());
        // The loaded profile is also cached as JSON under userInfoJson.
        assertTrue(config(app).getString("userInfoJson", "").contains("zhangsan"));

        // The stored token is read back because the file and mailbox URLs must carry it.
        String token = config(app).getString("curToken", "");
        root.findViewById(R.id.ll_my_question).performClick();
        assertEquals(MyQuestionActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        root.findViewById(R.id.ll_my_collect_cho).performClick();
        assertTrue(waitForStart(main).getBooleanExtra("isCollect", false));
        root.findViewById(R.id.rl_my_contribution).performClick();
        // The contribution rules page gets a fixed URL with no token or area.
        assertEquals("http://portal.example/index.php/Api/Integration/rulePage", waitForStart(main).getStringExtra("url"));
        root.findViewById(R.id.ll_my_file).performClick();
        assertEquals("https://portal.example/index.php/Api/PartyMember/partymember?area_id=5001&token=" + token,
                waitForStart(main).getStringExtra("url"));
        root.findViewById(R.id.ll_mail_box).performClick();
        // The mailbox URL ends with a device_id whose value is not checked, hence startsWith.
        assertTrue(waitForStart(main).getStringExtra("url").startsWith(
                "https://portal.example/index.php/Api/Secretary/mailbox?area_id=5001&token=" + token + "&device_id="));
        root.findViewById(R.id.tv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), waitForStart(main).getComponent().getClassName());
    }

    @Test
    public void aVillagerOfAnotherAreaSeesTheVisitorRows() {
        // The same member 101 in area 5002 is not a villager there, so the contribution and
        // mailbox rows stay hidden.
        config(app).edit().putString("current_id", "5002").commit();
        token("101");
        open();
        waitForProfile();
        assertEquals(View.GONE, root.findViewById(R.id.rl_my_contribution).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_mail_box).getVisibility());
    }

    @Test
    public void dailySignInCreditsOncePerDay() {
        token("101");
        open();
        waitForProfile();
        root.findViewById(R.id.btn_today_log).performClick();
        TextView today = root.findViewById(R.id.tv_today_login);
        // The sign-in request runs in the background; the label changes when it succeeds.
        waitUntil(() -> "已签到".equals(today.getText().toString()));
        assertEquals("今日签到成功", ShadowToast.getTextOfLatestToast());
        // The lookup answers with a JSON-quoted value, hence the escaped quotes; 25 is the
        // member's integration after the credit.
        assertEquals("\"25\"", BackendLauncher.call("lookup", "members", "id", "101", "integration"));

        // The page is built again, and the day's sign-in must still show, with the button no
        // longer clickable.
        open();
        waitForProfile();
        assertEquals("已签到", ((TextView) root.findViewById(R.id.tv_today_login)).getText().toString());
        assertFalse(root.findViewById(R.id.btn_today_log).isClickable());
    }

    @Test
    public void logoutClearsTheStoredKeysAndTheServersToken() throws Exception {
        String token = token("101");
        open();
        waitForProfile();
        root.findViewById(R.id.btn_log_out).performClick();
        // Logout first asks for confirmation; idling the main looper runs the work the positive
        // button posts.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_login_layout).getVisibility());
        // contains() is false only if the keys were removed, not just blanked.
        assertFalse(config(app).contains("curToken"));
        assertFalse(config(app).contains("userInfoJson"));
        waitUntil(() -> Session.getUserInfoEx() == null);
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());

        // The old token is sent straight to getProfile, and the answer must carry status 0 for the
        // token the server dropped.
        Response profile = new OkHttpClient().newCall(new Request.Builder()
                .url("http://api.example/index.php/Api/Member/getProfile?token=" + token).build()).execute();
        assertTrue(profile.body().string().contains("\"status\":0"));
    }

    @Test
    public void sharingTheAppHandsTheServersShareTextToTheShareBoard() {
        token("101");
        open();
        waitForProfile();
        // Logged in, the share text differs from the logged-out one, so the retry waits for this
        // phrase.
        assertEquals("紫南村民的掌上服务站\nhttp://download.example/yimentong", shareText("紫南村民"));
    }
}
