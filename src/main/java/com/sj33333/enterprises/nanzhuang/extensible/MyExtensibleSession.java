package com.sj33333.enterprises.nanzhuang.extensible;

import android.content.Context;

import com.google.gson.Gson;
import com.sj33333.enterprises.nanzhuang.Session;
import com.sj33333.enterprises.nanzhuang.bean.UserInfoBean;

/**
 * The splash screen's view of the login: the stored token, and the refreshed profile, which it
 * stores as "userInfoJson" and hands to Session, the fuller cache of the same thing.
 */
public class MyExtensibleSession {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getToken() {
        return appContext == null ? "" : SJExApi.getSP(appContext, SJExApi.getSPKEY_token());
    }

    public static void setUserInfo(UserInfoBean info, Context context) {
        String json = new Gson().toJson(info);
        SJExApi.putSP(context, "userInfoJson", json);
        Session.setUserInfoJson(json);
    }
}
