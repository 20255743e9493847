package com.sj33333.enterprises.nanzhuang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picture helpers.
 */
public class ImageUtil {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * A compressed JPEG copy of the picture for upload, at most 1280 pixels on its longer side, in
     * the temporary folder (the app's cache). Null when the picture cannot be read or written.
     */
    public static File bigPicCompress(String path) {
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        try {
            File out = File.createTempFile("upload_", ".jpg");
            try (FileOutputStream os = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                    out.delete();
                    return null;
                }
            }
            return out;
        } catch (Exception e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
