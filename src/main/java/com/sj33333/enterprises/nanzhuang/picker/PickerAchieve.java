package com.sj33333.enterprises.nanzhuang.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Taking a photo for a picker: the camera writes into imageUri, a new file shared through the app's
 * FileProvider (a file Uri before API 24).
 */
public class PickerAchieve {
    public static Uri imageUri;

    static void takePhoto(Activity activity, int requestCode) {
        File file = new File(activity.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file)
                : Uri.fromFile(file);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(camera, requestCode);
    }
}
