/*
 * Drives the "my questions" screen under Robolectric against the backend reached through
 * BackendLauncher, checking paging, pull refresh, likes, reordering after a new question is
 * posted, and the screens that a row and the write button open. setUp stores a login token and an
 * area id in config, sets the session's user info, builds the activity and waits for the first
 * page of three rows, so every test begins from that state. Rows are read through row(), which
 * lays the list out first so the layout manager has views to hand back. Paging and refreshing are
 * driven with drag() on the refresh layout.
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
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.ReplyActivity;
import com.sj33333.enterprises.nanzhuang.Session;
import com.sj33333.enterprises.nanzhuang.models.PostData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendLauncher;

@RunWith(RobolectricTestRunner.class)
public class MyQuestionActivityTest {
    private Application app;
    private MyQuestionActivity activity;
    /**
     * The test treats this list's adapter item count as the number of rows loaded so far.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        app = fresh();
        // The token is the one the backend's login call returns for member 101, so the like and
        // lookup checks below concern that member.
        config(app).edit().putString("curToken", BackendLauncher.call("login", "101"))
                .putString("current_id", "5001").commit();
        Session.setUserInfoJson("{\"status\":1,\"data\":[{\"member_id\":\"101\"}]}");
        // setup() takes the activity through create, start and resume, so the first page request
        // is made here.
        activity = Robolectric.buildActivity(MyQuestionActivity.class).setup().get();
        list = activity.findViewById(R.id.rl_comment2);
        // The first page holds three rows, and the paging checks in the tests count on that
        // number.
        waitForRows(3);
    }

    private void waitForRows(int n) {
        // The adapter is checked for null first because it may still be unset when the first
        // checks run.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
    }

    /** The row's view, laid out as the screen shows it. */
    private View row(int position) {
        // A RecyclerView in a test has no parent to size it; an exact 480 by 4000 measure and
        // layout leaves room for the four rows the tests read, so findViewByPosition can return
        // them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** A finger drag over the refresh layout from one height to another. */
    private void drag(float fromY, float toY) {
        View layout = activity.findViewById(R.id.rl_listview_refresh);
        // All four events share the down time t, and their event times step 50 ms apart like a
        // real gesture.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // The midpoint move gives the layout an intermediate step; for drag(300, 50) it lands at y
        // = 175.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void listsOwnQuestionsPagesOnAndRefreshes() {
        assertEquals("我的提问", ((TextView) activity.findViewById(R.id.tv_comment_title)).getText().toString());
        assertEquals("老人补贴怎么申请？", text(0, R.id.tv_comment_qt_content));
        assertEquals("垃圾什么时候清运？", text(2, R.id.tv_comment_qt_content));
        assertEquals("每周一、四清运。", text(2, R.id.tv_comment_ans_content));

        // An upward drag from 300 to 50 loads the next page, which adds exactly one row, the
        // fourth.
        drag(300, 50);
        waitForRows(4);
        assertEquals("村口路灯坏了，晚上很黑。", text(3, R.id.tv_comment_qt_content));
        assertEquals("1 个赞", text(3, R.id.tv_comment_good));
        // The fourth question carries answer photos, so its photo area is shown.
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.ll_answer_photo_area).getVisibility());

        // A downward drag refreshes, and the list falls back to the first page of three rows.
        drag(50, 300);
        waitForRows(3);
        drag(300, 50);
        waitForRows(4);
        // a question was posted: the list starts again from the first page
        EventBus.getDefault().post(new PostData().add("reply", "200"));
        waitForRows(3);

        activity.findViewById(R.id.ll_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void likeIsCountedByTheServerAndCredited() {
        // The counter text changes at once, before the server replies.
        row(0).findViewById(R.id.tv_comment_good).performClick();
        assertEquals("1 个赞", text(0, R.id.tv_comment_good));
        // The backend lookup returns JSON values, hence the quoted "21"; member 101's integration
        // reaching it shows the like was credited.
        waitUntil(() -> "\"21\"".equals(BackendLauncher.call("lookup", "members", "id", "101", "integration")));
        assertEquals("[\"101\"]", BackendLauncher.call("lookup", "hotchats", "id", "705", "liked_by"));
        // Once liked, the counter no longer takes taps.
        assertFalse(row(0).findViewById(R.id.tv_comment_good).isClickable());

        // a like the server refuses is taken back
        config(app).edit().putString("curToken", "expired").commit();
        row(1).findViewById(R.id.tv_comment_good).performClick();
        // The optimistic count shows first; the wait below sees it rolled back to 0.
        assertEquals("1 个赞", text(1, R.id.tv_comment_good));
        waitUntil(() -> "0 个赞".equals(text(1, R.id.tv_comment_good)));
        assertEquals("[]", BackendLauncher.call("lookup", "hotchats", "id", "704", "liked_by"));
        // and, signed in again, paging on still shows it unliked
        config(app).edit().putString("curToken", BackendLauncher.call("login", "101")).commit();
        drag(300, 50);
        waitForRows(4);
        // The like icon is checked by its drawable resource id: sj_good on row 1 after paging
        // means the refused like was not kept in the list's state.
        assertEquals(R.drawable.sj_good, shadowOf(((ImageView) row(1).findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLikedQuestionMovedDownByANewOneLikesNoOther() {
        row(0).findViewById(R.id.tv_comment_good).performClick();
        waitUntil(() -> "[\"101\"]".equals(BackendLauncher.call("lookup", "hotchats", "id", "705", "liked_by")));
        // Posting from ReplyActivity puts the new question at row 0 and moves the liked one down
        // to row 1.
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class).setup().get();
        type(reply, R.id.et_reply, "祠堂什么时候修？");
        reply.findViewById(R.id.tv_header_right).performClick();
        waitUntil(() -> "祠堂什么时候修？".equals(text(0, R.id.tv_comment_qt_content)));
        assertEquals("老人补贴怎么申请？", text(1, R.id.tv_comment_qt_content));
        // a tap on the liked question's counter is not taken (no like for the row shown there before)
        assertFalse(row(1).findViewById(R.id.tv_comment_good).performClick());
        assertEquals("[]", BackendLauncher.call("lookup", "hotchats", "id", "704", "liked_by"));
    }

    @Test
    public void aRowOpensItsThreadAndTheWriteButtonAsks() {
        row(0).findViewById(R.id.tv_comment_detail).performClick();
        // The detail intent carries the row's hotchat_id, its is_finish and isMyQ set to true.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("705", detail.getStringExtra("hotchat_id"));
        assertEquals("0", detail.getStringExtra("is_finish"));
        assertTrue(detail.getBooleanExtra("isMyQ", false));
        activity.findViewById(R.id.btn_write_comment).performClick();
        assertEquals(ReplyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
