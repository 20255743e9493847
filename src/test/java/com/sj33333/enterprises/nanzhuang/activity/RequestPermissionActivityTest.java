/*
 * Checks the permission screen: it shows a row for each missing permission, asks the system for
 * the missing ones, and finishes with RESULT_OK once all are granted; a refusal keeps that
 * permission's row, and the close icon finishes with no result. request() and answer() play the
 * system's part: the screen's ask arrives as an activity started for result, and the answer is fed
 * back through receiveResult with the permission names and results as extras.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sj33333.enterprises.nanzhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = fresh();
    }

    /** Opens the screen and taps the request; the system then asks for the missing ones. */
    private ShadowActivity.IntentForResult request(RequestPermissionActivity a) {
        a.findViewById(R.id.tv_open).performClick();
        // Idling the main looper runs posted work, so the click's effects show before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The request row hides while the system is asking.
        assertEquals(View.GONE, a.findViewById(R.id.ll_request).getVisibility());
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private void answer(RequestPermissionActivity a, ShadowActivity.IntentForResult ask, String[] names, int[] results) {
        for (int i = 0; i < names.length; i++) {
            // A result of 0 is PERMISSION_GRANTED; only those permissions are granted on the
            // shadow application, so later permission checks by the screen agree with the results
            // array.
            if (results[i] == 0) {
                shadowOf(app).grantPermissions(names[i]);
            }
        }
        // The names and results go under the same extra keys the ask itself carries its names in.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheMissingOnesAndIsOkOnceAllAreGranted() {
        RequestPermissionActivity a = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        // Only the second and third rows show at start, and the request below asks for exactly two
        // permissions, camera and storage.
        assertEquals(View.GONE, a.findViewById(R.id.ll_first).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_second).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_third).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_request).getVisibility());

        ShadowActivity.IntentForResult ask = request(a);
        String[] asked = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        answer(a, ask, asked, new int[]{0, 0});
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void aRefusedOneKeepsItsRowAndCloseGivesNoResult() {
        RequestPermissionActivity a = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        // A result of -1 is PERMISSION_DENIED, so storage is refused while camera is granted.
        answer(a, request(a), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{0, -1});
        assertFalse(a.isFinishing());
        // The granted camera's row hides, while the refused one's row and the request button stay.
        assertEquals(View.GONE, a.findViewById(R.id.ll_second).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_third).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_request).getVisibility());
        a.findViewById(R.id.iv_close).performClick();
        assertTrue(a.isFinishing());
        // Closing without any setResult call leaves the default RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
