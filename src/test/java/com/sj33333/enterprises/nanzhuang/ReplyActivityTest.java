package com.sj33333.enterprises.nanzhuang;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.models.PostData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendLauncher;

/** J26: asking with pictures, and the picture preview with delete. */
@RunWith(RobolectricTestRunner.class)
public class ReplyActivityTest {
    private Application app;
    private PostData event;

    @Subscribe
    public void onEvent(PostData data) {
        event = data;
    }

    @Before
    public void setUp() {
        app = fresh();
        config(app).edit().putString("current_id", "5001").commit();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private String picture(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("picture " + name).getBytes("UTF-8"));
        }
        return f.getPath();
    }

    /** Taps the add tile and answers the selector as the user's choice of paths would. */
    private void pick(ReplyActivity a, String... paths) {
        GridView grid = a.findViewById(R.id.gv_reply_pic);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        Intent selector = shadowOf(a).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        shadowOf(a).receiveResult(selector, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(paths))));
    }

    /** The intent as another activity receives it on a device: a copy, not the sender's objects. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void aQuestionWithAPictureReachesTheServer() throws Exception {
        config(app).edit().putString("curToken", BackendLauncher.call("login", "101")).commit();
        ReplyActivity a = Robolectric.buildActivity(ReplyActivity.class).setup().get();
        pick(a, picture("a.jpg"));
        assertEquals(2, ((GridView) a.findViewById(R.id.gv_reply_pic)).getAdapter().getCount());
        ((EditText) a.findViewById(R.id.et_reply)).setText("村口路灯坏了");
        a.findViewById(R.id.tv_header_right).performClick();
        waitUntil(a::isFinishing);
        assertEquals("200", event.getMap().get("reply"));
        assertEquals(1, shadowOf(a).getResultCode());
        String img = BackendLauncher.call("lookup", "hotchats", "content", "村口路灯坏了", "img");
        assertTrue(img, img.contains("http://api.example/uploads/") && img.contains("a.jpg"));
        assertEquals("\"101\"", BackendLauncher.call("lookup", "hotchats", "content", "村口路灯坏了", "member_id"));
    }

    @Test
    public void emptyTextAndAMissingLoginAreRefused() {
        ReplyActivity a = Robolectric.buildActivity(ReplyActivity.class).setup().get();
        a.findViewById(R.id.tv_header_right).performClick();
        assertEquals("请输入文字内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_reply)).setText("问题");
        a.findViewById(R.id.tv_header_right).performClick();
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void aPictureDeletedInThePreviewLeavesTheQuestion() throws Exception {
        ReplyActivity a = Robolectric.buildActivity(ReplyActivity.class).setup().get();
        String first = picture("1.jpg");
        String second = picture("2.jpg");
        pick(a, first, second);
        GridView grid = a.findViewById(R.id.gv_reply_pic);
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("currentitem", -1));

        ReplyPicPreviewActivity p = Robolectric.buildActivity(ReplyPicPreviewActivity.class, parcelled(open)).setup().get();
        assertEquals("2/2", ((TextView) p.findViewById(R.id.tv_preview)).getText().toString());
        p.findViewById(R.id.bt_preview_del).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(TestSupport.findText(confirm.getWindow().getDecorView(), "是否真的删除？"));
        ((Button) TestSupport.findText(confirm.getWindow().getDecorView(), "确定")).performClick();
        assertEquals("1/1", ((TextView) p.findViewById(R.id.tv_preview)).getText().toString());
        p.findViewById(R.id.bt_preview_back).performClick();
        assertTrue(p.isFinishing());
        assertEquals(Arrays.asList(first), shadowOf(p).getResultIntent().getStringArrayListExtra("showlist"));

        shadowOf(a).receiveResult(open, shadowOf(p).getResultCode(), parcelled(shadowOf(p).getResultIntent()));
        assertEquals(2, grid.getAdapter().getCount());
    }
}
