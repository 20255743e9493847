/*
 * Exercises the enterprise post screen EspCorpCircleActivity: choosing a category from a dialog,
 * typing text, attaching pictures in a grid and sending. The grid shows one cell per picture plus
 * a trailing add cell, so with n pictures getCount() is n + 1. Cells are tapped only after a
 * manual layout, since the grid has child views only once it is laid out. Categories are fetched
 * online and kept in the preference localType2 as a JSON object; when the fetch fails the screen
 * falls back on that cache. Send stays disabled until both a category and text are present.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.clickRow;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.espLogin;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.layout;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.pickPicture;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.text;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.GridView;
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
public class EspCorpCircleActivityTest {
    private Application app;
    private EspCorpCircleActivity a;
    /**
     * The picture grid of the current screen, set by open and used by every cell helper.
     */
    private GridView grid;

    @Before
    public void setUp() {
        app = fresh();
    }

    private void open() {
        // Tests that need a login call espLogin before this, since the screen is built here.
        a = Robolectric.buildActivity(EspCorpCircleActivity.class).setup().get();
        grid = a.findViewById(R.id.gv_espcorp);
    }

    /** Taps a picture cell's view (the add cell is the last one). */
    private void tapCell(int position, int id) {
        // Lays out the whole window at 720 by 1280 so the grid has child views; getChildAt indexes
        // visible children, which match adapter positions only while nothing is scrolled.
        layout(a.getWindow().getDecorView());
        grid.getChildAt(position).findViewById(id).performClick();
    }

    private void addPicture() {
        // Tapping the add cell starts the picker for a result, which pickPicture then answers.
        tapCell(grid.getCount() - 1, R.id.iv_espcorp);
        pickPicture(a);
    }

    private void chooseType(String name) {
        a.findViewById(R.id.tv_corp_type).performClick();
        // The category list sits in the latest dialog, and its row is found by the text it shows.
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_type), name);
        assertEquals(name, text(a, R.id.tv_corp_type));
    }

    @Test
    public void postWithCategoryTextAndPictureReachesTheServer() {
        espLogin("13800000001", "secret01");
        open();
        // The fetched category list reaches localType2 asynchronously, so it is awaited before the
        // type dialog is opened.
        waitUntil(() -> config(app).getString("localType2", "").contains("合作招商"));
        assertFalse(config(app).getString("localType2", "").contains("政策解读"));
        chooseType("合作招商");
        type(a, R.id.et_corp, "诚招代理商");
        assertTrue(a.findViewById(R.id.tv_header_right).isEnabled());
        addPicture();
        // One picture plus the add cell.
        assertEquals(2, grid.getCount());
        a.findViewById(R.id.tv_header_right).performClick();
        waitUntil(a::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("\"合作招商\"", BackendLauncher.call("lookup", "corp_posts", "member_id", "101", "category"));
        String images = BackendLauncher.call("lookup", "corp_posts", "member_id", "101", "images");
        // The picture is uploaded and the post stores its URL: a JSON array with one .jpg URL,
        // even though the picked picture is a PNG.
        assertTrue(images, images.matches("\\[\"http://api.example/uploads/[^\"]+\\.jpg\"]"));
    }

    @Test
    public void atMostSixPicturesAndADeletedOneMakesRoom() {
        espLogin("13800000001", "secret01");
        open();
        // Six pictures fill the limit: the count becomes 7, with the add cell still at position 6.
        for (int i = 0; i < 6; i++) {
            addPicture();
        }
        // At the limit, tapping add only toasts and starts no picker, so no result request is
        // pending.
        tapCell(6, R.id.iv_espcorp);
        assertEquals("图片数量超出限制", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // Deleting the first picture leaves 5 pictures plus the add cell, so adding works again.
        tapCell(0, R.id.iv_espcorp_del);
        assertEquals(6, grid.getCount());
        addPicture();
        assertEquals(7, grid.getCount());

        // on a short screen the grid scrolls down to the add cell, which shows no delete icon
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        // A 150-pixel-high grid cannot show all rows, so it can scroll.
        grid.layout(0, 0, 720, 150);
        grid.scrollListBy(250);
        // Position 6 is the add cell; after scrolling, its child index is found by subtracting the
        // first visible position.
        View add = grid.getChildAt(6 - grid.getFirstVisiblePosition());
        assertEquals(View.GONE, add.findViewById(R.id.iv_espcorp_del).getVisibility());
    }

    @Test
    public void withoutLoginTheTypesComeFromTheCache() {
        // A cache in the same JSON object form, with numbered keys mapping to names, so the
        // fallback offers these two types.
        config(app).edit().putString("localType2", "{\"0\":\"产品推广\",\"1\":\"二手转让\"}").commit();
        open();
        // The online fetch fails without a login, and the screen toasts before using the cache.
        waitUntil(() -> "在线获取发布类型失败!".equals(ShadowToast.getTextOfLatestToast()));
        type(a, R.id.et_corp, "转让旧设备");
        // Text alone is not enough; send waits for a category.
        assertFalse(a.findViewById(R.id.tv_header_right).isEnabled());
        chooseType("二手转让");
        assertTrue(a.findViewById(R.id.tv_header_right).isEnabled());
    }
}
