/*
 * Opens the question detail screen with an Intent carrying hotchat_id, is_finish and isMyQ,
 * optionally after logging a member in, and checks the thread rows, photo preview, follow-up
 * question and ending a question against the backend's state. Each open() call replaces activity
 * and list, so a test can open several screens in turn and later calls read only the newest. Rows
 * are built straight from the adapter's getView, so they need no layout. endQuestion taps the end
 * button and confirms the dialog that follows.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.ReplyActivity;
import com.sj33333.enterprises.nanzhuang.ReplyPicPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendLauncher;

@RunWith(RobolectricTestRunner.class)
public class QuestionDetailActivityTest {
    private Application app;
    private QuestionDetailActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        app = fresh();
    }

    private void open(String member, String hotchatId, String isFinish, boolean mine) {
        // With a null member no token is written here, so the screen runs signed out.
        if (member != null) {
            config(app).edit().putString("curToken", BackendLauncher.call("login", member)).commit();
        }
        Intent i = new Intent(app, QuestionDetailActivity.class).putExtra("hotchat_id", hotchatId)
                .putExtra("is_finish", isFinish).putExtra("isMyQ", mine);
        activity = Robolectric.buildActivity(QuestionDetailActivity.class, i).setup().get();
        list = activity.findViewById(R.id.lv_question_detail);
    }

    private View row(int position) {
        // A null convertView makes the adapter build a fresh row on each call, so two row(0) calls
        // give two separate views.
        return list.getAdapter().getView(position, null, list);
    }

    private void endQuestion() {
        activity.findViewById(R.id.btn_end_question).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The end request is sent only after the dialog's positive button is tapped.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsTheThreadFromTheServerAndEndsIt() {
        open("101", "701", "0", true);
        // Question 701's thread holds three entries: the question and two follow-ups.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("村口路灯坏了，晚上很黑。", ((TextView) row(0).findViewById(R.id.tv_comment_qt_content)).getText().toString());
        assertEquals("已报修，三天内修好。", ((TextView) row(1).findViewById(R.id.tv_comment_qt_content)).getText().toString());
        // Entry times are shown as yyyy-MM-dd HH:mm.
        assertEquals("2023-11-15 07:13", ((TextView) row(1).findViewById(R.id.tv_question_time)).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ll_quest_photo_area).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.ll_quest_photo_area).getVisibility());
        // The last row's view_last is hidden with INVISIBLE, not GONE, so it still takes its
        // space.
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.view_last).getVisibility());

        row(0).findViewById(R.id.ll_quest_photo_area).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplyPicPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Both photos of the first entry are passed to the preview in showlist.
        assertEquals(2, preview.getStringArrayListExtra("showlist").size());
        assertEquals("1", preview.getStringExtra("simple"));

        activity.findViewById(R.id.btn_continue_ask).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("701", ask.getStringExtra("hotchat_id"));

        endQuestion();
        View buttons = activity.findViewById(R.id.ll_detail_buttons);
        // The buttons and the ongoing marker hide once ending has gone through, and the backend
        // then holds is_finish "1".
        waitUntil(() -> buttons.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_question_ing).getVisibility());
        assertEquals("\"1\"", BackendLauncher.call("lookup", "hotchats", "id", "701", "is_finish"));
    }

    @Test
    public void onlyTheLoggedInAskerMayEndTheQuestion() {
        open(null, "704", "0", true);
        // Signed out, ending is refused on the device with a toast before any dialog is shown.
        activity.findViewById(R.id.btn_end_question).performClick();
        assertEquals("未登录不能结束该话题", ShadowToast.getTextOfLatestToast());

        // Member 102 did not ask 704, so the server refuses and the question stays open.
        open("102", "704", "0", true);
        endQuestion();
        waitUntil(() -> "只有提问者才能结束话题".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_detail_buttons).getVisibility());
        assertEquals("\"0\"", BackendLauncher.call("lookup", "hotchats", "id", "704", "is_finish"));
    }

    @Test
    public void buttonsOnlyForOwnOpenQuestions() {
        // With isMyQ false, the buttons stay hidden even for an open question.
        open("102", "701", "0", false);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_detail_buttons).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_question_ing).getVisibility());
        // the server's thread says 702 is finished even when the list did not
        open("101", "702", "0", true);
        // The checks wait for the thread's two entries, since the server's is_finish is known only
        // after it loads.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_detail_buttons).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_question_ing).getVisibility());
    }
}
