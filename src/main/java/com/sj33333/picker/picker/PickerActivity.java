package com.sj33333.picker.picker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sj33333.enterprises.nanzhuang.MultiImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own photo picker: one picture among the device's images (or the camera). Answers
 * RESULT_OK with the Uri[] under "result"; uris keeps the same.
 */
public class PickerActivity extends MultiImageSelectorActivity {
    public static List<Uri> uris = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(EXTRA_SHOW_CAMERA, true).putExtra(EXTRA_SELECT_MODE, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void deliver(ArrayList<String> paths) {
        uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path)));
        }
        setResult(RESULT_OK, new Intent().putExtra("result", uris.toArray(new Uri[0])));
        finish();
    }
}
