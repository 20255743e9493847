/*
 * Robolectric tests for ESPMemberActivity, which open() starts with a status extra after an
 * espLogin, then waits until the list shows the expected number of rows. An admin invites by phone
 * number, renames members and removes them; a plain member sees fewer controls and can only leave.
 * An account opened with status 0 sees invitations it can decline or accept. row() finds a list
 * row by its text, and results are checked against toasts and BackendLauncher lookups of
 * esp_members and esp_invitations.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.findText;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.espLogin;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.layout;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sj33333.enterprises.nanzhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendLauncher;

@RunWith(RobolectricTestRunner.class)
public class ESPMemberActivityTest {
    private Application app;
    private ESPMemberActivity a;
    private ListView list;

    @Before
    public void setUp() {
        app = fresh();
    }

    private void open(String mobile, String password, int status, int rows) {
        espLogin(mobile, password);
        Intent i = new Intent(app, ESPMemberActivity.class).putExtra("status", status);
        a = Robolectric.buildActivity(ESPMemberActivity.class, i).setup().get();
        list = a.findViewById(R.id.lv_espmember);
        waitForRows(rows);
    }

    private void waitForRows(int rows) {
        // Footer views count in the adapter, so they are subtracted: e.g. two member rows and one
        // footer give a count of 3, which still matches rows 2.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
        // Laying out the decor view makes the ListView create its child rows, so findText and
        // getChildAt can reach them.
        layout(a.getWindow().getDecorView());
    }

    /** The list row that shows the text. */
    private View row(String text) {
        View t = findText(list, text);
        // getChildAt indexes visible children only, so the adapter position is offset by the first
        // visible position.
        return list.getChildAt(list.getPositionForView(t) - list.getFirstVisiblePosition());
    }

    private static String lookup(String table, String key, String value, String field) {
        return BackendLauncher.call("lookup", table, key, value, field);
    }

    @Test
    public void adminListsInvitesEditsAndRemovesMembers() {
        open("13800000001", "secret01", 1, 2);
        assertEquals("13800000001", text(a, R.id.tv_espmember_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_espmember_isadmin).getVisibility());
        assertEquals(View.VISIBLE, row("张经理").findViewById(R.id.tv_espmember_admin).getVisibility());

        a.findViewById(R.id.tv_espmember_add).performClick();
        // Laid out again so the input row added by the tap exists before it is searched.
        layout(a.getWindow().getDecorView());
        EditText phone = list.findViewById(R.id.et_espmember_add);
        phone.setText("13800000312");
        ((View) phone.getParent()).findViewById(R.id.tv_espmember_add).performClick();
        waitUntil(() -> "发送邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        // The input footer is removed once the invitation has been sent.
        assertEquals(0, list.getFooterViewsCount());
        assertEquals("\"201\"", lookup("esp_invitations", "mobile", "13800000312", "ent_id"));

        row("王五").findViewById(R.id.tv_espmember_menu1).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_member_edit)).setText("销售王五");
        edit.findViewById(R.id.tv_member_edit_confirm).performClick();
        // Layout runs inside the condition, so the renamed row is rebuilt on each try.
        waitUntil(() -> {
            layout(a.getWindow().getDecorView());
            return findText(list, "销售王五") != null;
        });
        assertEquals("\"销售王五\"", lookup("esp_members", "member_id", "311", "nickname"));

        View menu2 = row("销售王五").findViewById(R.id.tv_espmember_menu2);
        assertEquals("删除", text(menu2, View.NO_ID));
        menu2.performClick();
        // The list shrinking to one row confirms the deletion.
        waitForRows(1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(lookup("esp_members", "member_id", "311", "ent_id"));
    }

    @Test
    public void memberMayOnlyEditOrLeaveOwnRow() {
        open("13800000311", "secret311", 1, 2);
        // A non-admin keeps the badge's space (INVISIBLE) but loses the add control entirely
        // (GONE).
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_espmember_isadmin).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_espmember_add).getVisibility());
        assertEquals(View.INVISIBLE, row("张经理").findViewById(R.id.tv_espmember_menu1).getVisibility());
        View leave = row("王五").findViewById(R.id.tv_espmember_menu2);
        // On the member's own row the second action is leave, and it ends with the same success
        // toast as deletion.
        assertEquals("退出", text(leave, View.NO_ID));
        leave.performClick();
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(lookup("esp_members", "member_id", "311", "ent_id"));
        // The admin, 101, still belongs to the enterprise.
        assertNotNull(lookup("esp_members", "member_id", "101", "ent_id"));
    }

    @Test
    public void invitationsAreDeclinedOrAccepted() {
        // With status 0 this account lists two invitations instead of members.
        open("13800000002", "secret02", 0, 2);
        assertEquals("向你发出加入邀请", text(row("南庄陶瓷有限公司"), R.id.tv_espmember_cardname));
        row("南庄陶瓷有限公司").findViewById(R.id.tv_espmember_menu2).performClick();
        waitForRows(1);
        // Declining removes only that card.
        assertNull(findText(list, "南庄陶瓷有限公司"));
        row("罗南物流有限公司").findViewById(R.id.tv_espmember_menu1).performClick();
        waitUntil(a::isFinishing);
        // Accepting finishes with result code 1, links member 102 to enterprise 202 and removes
        // the invitation.
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals("\"202\"", lookup("esp_members", "member_id", "102", "ent_id"));
        assertNull(lookup("esp_invitations", "mobile", "13800000002", "ent_id"));
    }
}
