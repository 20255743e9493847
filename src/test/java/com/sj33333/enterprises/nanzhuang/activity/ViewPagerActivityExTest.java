/*
 * Tests the two image gallery screens. ViewPagerActivityEx builds one zoomable page per entry of
 * the "photo_list" array in its "json" extra, opens at that JSON's "position", and shows the
 * "title" extra. ViewPagerExActivity gets an unused "json" value and still shows five images
 * starting at index 3. Each test builds its activity against the application that setUp obtains
 * from fresh().
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.sj33333.enterprises.nanzhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J21: zoomable pages of the json extra's images, opened at its position. */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityExTest {
    private Application app;

    @Before
    public void setUp() {
        app = fresh();
    }

    @Test
    public void showsTheImagesOfTheJsonAtItsPosition() {
        String json = "{\"photo_list\":[{\"image\":\"http://api.example/img/g1.png\"},{\"image\":\"http://api.example/img/g2.png\"},"
                + "{\"image\":\"http://api.example/img/g3.png\"}],\"position\":2}";
        Intent start = new Intent(app, ViewPagerActivityEx.class).putExtra("json", json).putExtra("title", "村貌");
        ViewPagerActivityEx a = Robolectric.buildActivity(ViewPagerActivityEx.class, start).setup().get();
        ViewPager pager = a.findViewById(R.id.viewpager_page);
        assertEquals(3, pager.getAdapter().getCount());
        // Position 2 of three images is the last page, so this passes only if the pager takes the
        // JSON's position rather than starting at 0.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("村貌", ((TextView) a.findViewById(R.id.viewpager_title)).getText().toString());
        // The first child of the pager is a PhotoView, the zoomable view each page uses.
        assertTrue(pager.getChildAt(0) instanceof PhotoView);
        // The back view finishes the screen; under Robolectric isFinishing turns true without the
        // activity being destroyed.
        a.findViewById(R.id.viewpager_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theSampleCopyShowsItsBuiltInImages() {
        Intent start = new Intent(app, ViewPagerExActivity.class).putExtra("json", "ignored");
        ViewPagerExActivity a = Robolectric.buildActivity(ViewPagerExActivity.class, start).setup().get();
        ViewPager pager = a.findViewById(R.id.viewpager_page);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        // The sample's images load asynchronously, so the test polls until the first page has a
        // drawable instead of asserting at once.
        waitUntil(() -> ((PhotoView) pager.getChildAt(0)).getDrawable() != null);
    }
}
