package com.sj33333.enterprises.nanzhuang.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * The file path of a picked Uri: a file Uri's own path, or the media store's path of a content
     * Uri. A content Uri without a path (another app's provider) is copied into the cache folder.
     * "" when the Uri cannot be read.
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                data = null;
            }
            if (TextUtils.isEmpty(data) || !new File(data).canRead()) {
                data = copyToCache(context, uri);
            }
        }
        return data == null ? "" : data;
    }

    private static String copyToCache(Context context, Uri uri) {
        File out = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + "_"
                + Math.abs(uri.toString().hashCode()));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            out.delete();
            return null;
        }
    }
}
