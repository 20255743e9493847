/*
 * Robolectric tests for ESPCheckActivity, the enterprise certification form, opened with a status
 * extra. Status 0 gives a blank form, 2 loads a pending record that can be cancelled, and 3 loads
 * a rejected one that can be resubmitted. All tests but the last log in through espLogin; they
 * fill fields with type, pick both pictures with pickBoth and choose an industry from the dialog
 * list. Outcomes are checked in toasts, the form's state and BackendLauncher lookups of the
 * enterprises and esp_members tables. Lookups return JSON-quoted strings, so quotes are stripped
 * from ids before they are used as keys.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.clickRow;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.espLogin;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.pickPicture;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.text;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sj33333.enterprises.nanzhuang.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendLauncher;

@RunWith(RobolectricTestRunner.class)
public class ESPCheckActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = fresh();
    }

    private ESPCheckActivity open(int status) {
        Intent i = new Intent(app, ESPCheckActivity.class).putExtra("status", status);
        return Robolectric.buildActivity(ESPCheckActivity.class, i).setup().get();
    }

    /**
     * The type field opens a dialog listing industries; picking a row must also dismiss it, which
     * the isShowing check enforces.
     */
    private static void chooseIndustry(ESPCheckActivity a, String name) {
        a.findViewById(R.id.tv_espcheck_type).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        clickRow((ListView) d.findViewById(R.id.lv_type), name);
        assertFalse(d.isShowing());
    }

    /**
     * Both upload slots are filled in order; the visible second delete icon shows the second
     * picture was taken.
     */
    private static void pickBoth(ESPCheckActivity a) {
        a.findViewById(R.id.iv_esp_upload1).performClick();
        pickPicture(a);
        a.findViewById(R.id.iv_esp_upload2).performClick();
        pickPicture(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_esp_del2).getVisibility());
    }

    private static String lookup(String table, String key, String value, String field) {
        return BackendLauncher.call("lookup", table, key, value, field);
    }

    @Test
    public void submitWithTwoPicturesReachesTheServer() throws Exception {
        espLogin("13800000002", "secret02");
        ESPCheckActivity a = open(0);
        // After login the industry list is cached in localType; waiting for it ensures
        // chooseIndustry can find its rows later.
        waitUntil(() -> !config(app).getString("localType", "").isEmpty());
        type(a, R.id.et_espcheck_name, "紫南软件有限公司");
        type(a, R.id.et_espcheck_phone, "075786000009");
        type(a, R.id.et_espcheck_csr, "李四");
        type(a, R.id.et_espcheck_address, "紫南村3号");
        type(a, R.id.et_espcheck_des, "软件开发");
        pickBoth(a);
        // No industry chosen yet: refused, not sent as the first one.
        a.findViewById(R.id.tv_espcheck_submit).performClick();
        // Checked right after the click, so the refusal comes before any request is made.
        assertEquals("请将资料填写齐全", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        chooseIndustry(a, "信息技术服务业");
        assertEquals("信息技术服务业", text(a, R.id.tv_espcheck_type));
        a.findViewById(R.id.tv_espcheck_submit).performClick();
        waitUntil(a::isFinishing);
        assertEquals("认证资料已上传!", ShadowToast.getTextOfLatestToast());
        // 1 is the result code the caller gets after a successful upload.
        assertEquals(1, shadowOf(a).getResultCode());

        String entId = lookup("enterprises", "name", "紫南软件有限公司", "id");
        // The chosen industry is stored as type_id 3, and the new record gets status 2.
        assertEquals("\"3\"", lookup("enterprises", "id", entId.replace("\"", ""), "type_id"));
        assertEquals("\"2\"", lookup("enterprises", "id", entId.replace("\"", ""), "status"));
        assertTrue(lookup("enterprises", "id", entId.replace("\"", ""), "certificate").contains("/uploads/"));
        assertTrue(lookup("enterprises", "id", entId.replace("\"", ""), "ent_logo").endsWith(".jpg\""));
        // The signed-in member's row (102) and the ent_id kept in loginInfo must both name the new
        // enterprise; loginInfo holds the id unquoted, hence the added quotes.
        assertEquals(entId, lookup("esp_members", "member_id", "102", "ent_id"));
        assertEquals(entId, "\"" + new JSONObject(config(app).getString("loginInfo", "")).getString("ent_id") + "\"");
    }

    @Test
    public void cancelWithdrawsThePendingCertificationAndClearsTheForm() {
        espLogin("13800000312", "secret312");
        // Status 2 loads the existing enterprise 202 into a disabled form whose submit button
        // opens a cancel dialog.
        ESPCheckActivity a = open(2);
        waitUntil(() -> "罗南物流有限公司".equals(text(a, R.id.et_espcheck_name)));
        assertEquals("批发和零售业", text(a, R.id.tv_espcheck_type));
        assertEquals("认证中", text(a, R.id.tv_espcheck_submit));
        assertFalse(a.findViewById(R.id.et_espcheck_name).isEnabled());
        a.findViewById(R.id.tv_espcheck_submit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("取消认证", ((android.widget.TextView) d.findViewById(R.id.tv_down_confirm)).getText().toString());
        // Confirming withdraws the certification; the button text changes back once the server
        // replies.
        d.findViewById(R.id.tv_down_confirm).performClick();
        waitUntil(() -> "上传认证".equals(text(a, R.id.tv_espcheck_submit)));
        assertEquals("取消认证成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.et_espcheck_name));
        assertTrue(a.findViewById(R.id.et_espcheck_name).isEnabled());
        // Both the enterprise row and the member link are deleted on the server, not just cleared
        // in the form.
        assertNull(lookup("enterprises", "id", "202", "name"));
        assertNull(lookup("esp_members", "member_id", "312", "ent_id"));
    }

    @Test
    public void recertifyWithdrawsTheRejectedOneAndSubmitsAgain() {
        espLogin("13800000312", "secret312");
        // Status 3 loads the rejected record, and the submit button offers resubmission.
        ESPCheckActivity a = open(3);
        waitUntil(() -> "罗南物流有限公司".equals(text(a, R.id.et_espcheck_name)));
        assertEquals("认证失败,请重新认证", text(a, R.id.tv_espcheck_submit));
        // Without new pictures the rejected record is kept, not withdrawn.
        a.findViewById(R.id.tv_espcheck_submit).performClick();
        assertEquals("请将资料填写齐全", ShadowToast.getTextOfLatestToast());
        // Still present, so the refused attempt deleted nothing.
        assertEquals("\"罗南物流有限公司\"", lookup("enterprises", "id", "202", "name"));
        pickBoth(a);
        a.findViewById(R.id.tv_espcheck_submit).performClick();
        // Resubmitting asks for confirmation through the same dialog before the old record is
        // withdrawn.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_down_confirm).performClick();
        waitUntil(a::isFinishing);
        // Old id 202 is gone, and the same name now has a new id linked to member 312.
        assertNull(lookup("enterprises", "id", "202", "name"));
        String entId = lookup("enterprises", "name", "罗南物流有限公司", "id");
        assertEquals(entId, lookup("esp_members", "member_id", "312", "ent_id"));
        assertEquals("\"1\"", lookup("enterprises", "id", entId.replace("\"", ""), "type_id"));
    }

    @Test
    public void incompleteFormIsRefusedAndIndustriesComeFromTheCacheWithoutLogin() {
        // The seeded localType gives the form industries to offer when the online fetch fails,
        // which happens here because no one is logged in.
        config(app).edit().putString("localType", "{\"0\":\"制造业\",\"1\":\"建筑业\"}").commit();
        ESPCheckActivity a = open(0);
        waitUntil(() -> "在线获取企业类型失败!".equals(ShadowToast.getTextOfLatestToast()));
        chooseIndustry(a, "建筑业");
        assertEquals("建筑业", text(a, R.id.tv_espcheck_type));
        type(a, R.id.et_espcheck_name, "紫南软件有限公司");
        a.findViewById(R.id.tv_espcheck_submit).performClick();
        assertEquals("请将资料填写齐全", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Null shows the refused submit created no enterprise.
        assertNull(lookup("enterprises", "name", "紫南软件有限公司", "id"));
    }
}
