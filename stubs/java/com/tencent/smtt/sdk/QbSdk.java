/*
 * Stand-in for the Tencent X5 browser engine (com.tencent.smtt.sdk): openFileReader hands the file to
 * Android's viewer for its type, through the app's FileProvider, and reports "opened" or the failure.
 */
package com.tencent.smtt.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;

public class QbSdk {
    /**
     * The params map is ignored here, whereas the X5 SDK reads reader options from it, and the
     * file goes to whichever installed app handles its MIME type instead of X5's reader.
     */
    public static int openFileReader(Context context, String path, HashMap<String, String> params, ValueCallback<String> callback) {
        try {
            File file = new File(path);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type == null ? "*/*" : type)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (callback != null) {
                callback.onReceiveValue("opened");
            }
            return 0;
        } catch (Exception e) {
            if (callback != null) {
                callback.onReceiveValue(String.valueOf(e.getMessage()));
            }
            return -1;
        }
    }
}
