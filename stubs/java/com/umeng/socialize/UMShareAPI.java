/*
 * Stand-in for the Umeng sign-in SDK (com.umeng.socialize.UMShareAPI), a sign-in service that is not
 * rebuilt here. No platform app is asked: the account a platform reports is named by the setting
 * (system property) "umeng.signin.<PLATFORM>" = "uid,name"; without it the sign-in is cancelled.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    private static String account(SHARE_MEDIA platform) {
        return System.getProperty("umeng.signin." + platform.name());
    }

    /** The stand-in has every platform "installed". */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return account(platform) != null;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final String account = account(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    listener.onCancel(platform, 0);
                    return;
                }
                String[] parts = account.split(",", 2);
                String name = parts.length > 1 ? parts[1] : parts[0];
                Map<String, String> data = new HashMap<>();
                data.put("uid", parts[0]);
                data.put("openid", parts[0]);
                data.put("screen_name", name);
                data.put("nickname", name);
                data.put("access_token", "standin-" + parts[0]);
                listener.onComplete(platform, 0, data);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
