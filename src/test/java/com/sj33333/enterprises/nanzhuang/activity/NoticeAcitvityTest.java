/*
 * Checks the notice screen under Robolectric. After a login through espLogin, a refresh lists two
 * notices with their dates and with unread and read title colours. Without a login the screen
 * shows a failure toast and sets no adapter. Each test starts from fresh().
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.espLogin;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.layout;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NoticeAcitvityTest {

    @Before
    public void setUp() {
        fresh();
    }

    @Test
    public void refreshListsTheMembersAndTheSystemNotices() {
        espLogin("13800000001", "secret01");
        NoticeAcitvity a = Robolectric.buildActivity(NoticeAcitvity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_notice);
        SmartRefreshLayout refresh = a.findViewById(R.id.srl_notice);
        // The first load's adapter is awaited before refreshing, so the refresh below is a second,
        // separate load.
        waitUntil(() -> list.getAdapter() != null);
        assertFalse(refresh.isRefreshing());
        refresh.autoRefresh(); // what a pull does
        // isRefreshing is true right after the call, before any reply has come back.
        assertTrue(refresh.isRefreshing());
        // The refresh counts as done only when the layout stops refreshing, which happens after
        // the reply.
        waitUntil(() -> !refresh.isRefreshing());
        // Laying out the decor view creates the list's child views, which getChildAt needs.
        layout(a.getWindow().getDecorView());
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("企业认证已通过", text(first, R.id.tv_notice_title));
        // The expected date is the timestamp formatted as MM-dd in the JVM's default time zone.
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(1700086400000L)), text(first, R.id.tv_notice_time));
        // The first notice is unread and the second read, and their title colours differ
        // accordingly.
        assertEquals(a.getResources().getColor(R.color.sj_notice_unread_color),
                ((TextView) first.findViewById(R.id.tv_notice_title)).getCurrentTextColor());
        assertEquals("系统维护通知", text(list.getChildAt(1), R.id.tv_notice_title));
        assertEquals(a.getResources().getColor(R.color.sj_notice_read_color),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_notice_title)).getCurrentTextColor());
    }

    @Test
    public void withoutLoginTheRefusalIsShown() {
        NoticeAcitvity a = Robolectric.buildActivity(NoticeAcitvity.class).setup().get();
        waitUntil(() -> "信息获取失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // With no adapter, the refused request leaves the list unset rather than showing an empty
        // one.
        assertNull(((RecyclerView) a.findViewById(R.id.rv_notice)).getAdapter());
        assertFalse(((SmartRefreshLayout) a.findViewById(R.id.srl_notice)).isRefreshing());
    }
}
