package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.TestSupport;

import com.sj33333.enterprises.nanzhuang.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Steps the ESP screen tests share: the ESP login through its screen, typing, layout and picking pictures. */
public final class EspSteps {
    private static int picked;

    private EspSteps() {
    }

    /** Logs in through ESPLoginActivity, as the user would. */
    public static void espLogin(String mobile, String password) {
        ESPLoginActivity a = Robolectric.buildActivity(ESPLoginActivity.class).setup().get();
        type(a, R.id.et_login_username, mobile);
        type(a, R.id.et_login_password, password);
        a.findViewById(R.id.tv_login).performClick();
        waitUntil(a::isFinishing);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text of the view with the id below v (of v itself for View.NO_ID). */
    static String text(View v, int id) {
        return ((TextView) (id == View.NO_ID ? v : v.findViewById(id))).getText().toString();
    }

    /** Measures and lays out the screen, so that lists make their rows. */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** Taps the row of the list that shows the text. */
    static void clickRow(AdapterView<?> list, String text) {
        layout(list.getRootView());
        View row = TestSupport.findText(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Answers the picker the screen opened last with a picture from the gallery (a content Uri). */
    static void pickPicture(Activity a) {
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        Uri uri = Uri.parse("content://media/external/images/media/" + (++picked));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Context app = a.getApplicationContext();
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
