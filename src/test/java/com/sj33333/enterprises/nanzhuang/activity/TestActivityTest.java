/*
 * Checks that the test web screen loads the URL from its "url" extra into its web view.
 * Robolectric builds the activity from an explicit intent, and the web view's shadow reports the
 * last URL passed to loadUrl.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sj33333.enterprises.nanzhuang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void loadsItsUrlExtra() {
        String url = "http://portal.example/app/MemberNotice/list";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra("url", url);
        // setup() runs create, start and resume, so the load has already been issued when get()
        // returns.
        TestActivity a = Robolectric.buildActivity(TestActivity.class, i).setup().get();
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.wb_test)).getLastLoadedUrl());
    }
}
