/*
 * One Robolectric test for ESPFirstActivity's four-page guide: each page is shown in turn and
 * clicked, and only the click on the last page may start MainActivity21 and finish the guide.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sj33333.enterprises.nanzhuang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ESPFirstActivityTest {

    @Test
    public void fourGuidePagesAndOnlyTheLastOpensTheMainScreen() {
        fresh();
        ESPFirstActivity activity = Robolectric.setupActivity(ESPFirstActivity.class);
        ViewPager pager = activity.findViewById(R.id.vp_espfirst);
        assertEquals(4, pager.getAdapter().getCount());
        // Pages are identified by the drawable their background was created from, because the
        // pager keeps several pages attached and its child order need not match page order.
        int[] art = {R.mipmap.esp_first_1, R.mipmap.esp_first_2, R.mipmap.esp_first_3, R.mipmap.esp_first_4};
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i, false);
            // Idling lets the pager lay out the page after the jump.
            shadowOf(Looper.getMainLooper()).idle();
            View page = null;
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (shadowOf(pager.getChildAt(c).getBackground()).getCreatedFromResId() == art[i]) {
                    page = pager.getChildAt(c);
                }
            }
            // If no attached child has the expected background, page stays null and the click
            // throws.
            page.performClick();
            if (i < 3) {
                // Earlier pages must start nothing; the last page's start is read after the loop.
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity21.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
