package com.sj33333.enterprises.nanzhuang.utils;

import android.content.Context;
import android.net.Uri;

/**
 * File helpers.
 */
public class FileUtils {

    /** The file path of a picked Uri; the same job as PhotoUriUtils.getRealPathFromUri, which does it. */
    public static String getFilePathByUri(Context context, Uri uri) {
        return PhotoUriUtils.getRealPathFromUri(context, uri);
    }
}
