/*
 * Robolectric tests for PictureSetsActivity, each opening it with a news_id extra after setUp
 * starts a fresh backend and stores current_id in the config preferences. The first test waits for
 * the grid's three pictures and taps the third. It checks that the ReplyPicPreviewActivity intent
 * carries all three URLs, a null second title and the tapped index, then starts that preview to
 * check its counter, title and hidden delete button. The second test opens an id the backend does
 * not know and waits for the server's message to appear as a toast.
 */
package com.sj33333.enterprises.nanzhuang;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.findText;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitForStart;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** J29: the pictures of one news item; a tap previews them. */
@RunWith(RobolectricTestRunner.class)
public class PictureSetsActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = fresh();
        config(app).edit().putString("current_id", "5001").commit();
    }

    private PictureSetsActivity open(String newsId) {
        Intent start = new Intent(app, PictureSetsActivity.class).putExtra("news_id", newsId);
        return Robolectric.buildActivity(PictureSetsActivity.class, start).setup().get();
    }

    @Test
    public void showsTheSetsPicturesAndATapPreviewsThemFromThatPicture() {
        PictureSetsActivity a = open("9");
        RecyclerView grid = a.findViewById(R.id.rv_picturesets);
        // Rows arrive from the backend after setup returns, so the main looper is idled until the
        // adapter exists and three children are laid out.
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        assertNotNull(findText(grid, "第一张"));
        assertNotNull(findText(grid, "第三张"));
        // Child 2 is the third picture, which is why currentitem is expected to be 2 and the
        // preview counter reads 3/3.
        grid.getChildAt(2).performClick();
        Intent preview = waitForStart(a);
        assertEquals(ReplyPicPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Arrays.asList("http://api.example/img/set9a.png", "http://api.example/img/set9b.png",
                "http://api.example/img/set9c.png"), preview.getStringArrayListExtra("showlist"));
        // The untitled middle picture keeps a null slot rather than being dropped, so titles stay
        // aligned by index with showlist.
        assertNull(preview.getStringArrayListExtra("titlelist").get(1));
        assertEquals(2, preview.getIntExtra("currentitem", -1));

        // Built from the started intent itself, unlike ReplyActivityTest, which parcels the intent
        // first.
        ReplyPicPreviewActivity p = Robolectric.buildActivity(ReplyPicPreviewActivity.class, preview).setup().get();
        assertEquals("3/3", ((android.widget.TextView) p.findViewById(R.id.tv_preview)).getText().toString());
        assertEquals("第三张", ((android.widget.TextView) p.findViewById(R.id.tv_preview_title)).getText().toString());
        assertEquals(android.view.View.GONE, p.findViewById(R.id.bt_preview_del).getVisibility());
    }

    @Test
    public void anUnknownNewsItemShowsTheServersReason() {
        open("404");
        // The failure shows only after the request completes, hence a wait rather than a direct
        // assert.
        waitUntil(() -> "该新闻不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
