/*
 * Tests the chat list page of the main screen. With an ESP login it shows a tips dialog, loads two
 * conversations, filters them by the search text and opens a conversation or the contacts page in
 * WebActivity. Without a login it opens ESPLoginActivity and leaves the list empty. Each test
 * resets the app with fresh(), and openTalk() shows the page and keeps its view and list.
 */
package com.sj33333.enterprises.nanzhuang.fragment;

import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitForStart;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.espLogin;
import static com.sj33333.enterprises.nanzhuang.fragment.Pages.openMain;
import static com.sj33333.enterprises.nanzhuang.fragment.Pages.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.activity.ESPLoginActivity;
import com.sj33333.enterprises.nanzhuang.activity.MainActivity21;
import com.sj33333.enterprises.nanzhuang.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TalkFragmentTest {
    private MainActivity21 main;
    private View root;
    /**
     * The adapter can still be null until the server answers, which is why the wait checks it
     * before counting.
     */
    private ListView list;

    @Before
    public void setUp() {
        fresh();
    }

    private void openTalk() {
        main = openMain();
        root = show(main, TalkFragment.class).getView();
        list = root.findViewById(R.id.lv_talk);
    }

    @Test
    public void chatListFromTheServerFiltersAndOpensAConversation() {
        // The ESP login happens before the page opens, so the page finds a token when it loads.
        espLogin("13800000001", "secret01");
        openTalk();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog's content view holds the tips layout; the wait passes once its first image
        // has a drawable.
        ViewGroup tips = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        waitUntil(() -> ((ImageView) tips.getChildAt(0)).getDrawable() != null);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        EditText search = root.findViewById(R.id.et_esp_search);
        search.setText("物流");
        // The filter result is only checked after 100 ms of main-looper time; clearing the text
        // gives both rows back without idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, list.getAdapter().getCount());
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());
        // Builds the second row to check its text as name, colon, last message.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("赵六:明天见", ((TextView) row.findViewById(R.id.tv_esp_talk_content)).getText().toString());
        // The conversation's uuid, id and company name end up in the chat page URL.
        list.performItemClick(row, 1, 1);
        Intent chat = waitForStart(main);
        assertEquals(WebActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("http://chat.example/esp/onlinemsn?uuid=c2&id=312&headetitle=罗南物流有限公司", chat.getStringExtra("url"));
        // The left header button opens the contacts page in the same way.
        root.findViewById(R.id.tv_header_left).performClick();
        assertEquals("http://chat.example/esp/fricontact", waitForStart(main).getStringExtra("url"));
    }

    @Test
    public void withoutAValidTokenTheListEmptiesAndTheLoginOpens() {
        openTalk();
        assertEquals(ESPLoginActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The adapter exists but holds no rows once the login is refused.
        assertEquals(0, list.getAdapter().getCount());
        root.findViewById(R.id.tv_header_left).performClick();
        // Without a login the header button only shows a toast.
        assertEquals("未认证,不能使用", ShadowToast.getTextOfLatestToast());
    }
}
