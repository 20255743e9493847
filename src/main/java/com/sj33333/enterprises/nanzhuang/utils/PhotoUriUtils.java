package com.sj33333.enterprises.nanzhuang.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file behind a picked picture: a file Uri's path, a media Uri's stored path, or else a copy of
 * the content in the cache folder.
 */
public class PhotoUriUtils {
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA) >= 0) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                if (path != null && new File(path).isFile()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // not a media store entry: copied below
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            return uri.getPath();
        }
    }
}
