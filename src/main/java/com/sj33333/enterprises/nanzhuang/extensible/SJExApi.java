package com.sj33333.enterprises.nanzhuang.extensible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sj33333.enterprises.nanzhuang.Session;
import com.sj33333.enterprises.nanzhuang.activity.MainActivity21;
import com.sj33333.enterprises.nanzhuang.api.SJApi;
import com.sj33333.enterprises.nanzhuang.utils.DeviceUtils;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared helpers over the "config" preferences, the request headers and the push binding.
 */
public class SJExApi {
    public static final String AreaID_KEY = "current_id";
    private static final String SP_NAME = "config";

    public static String getSPKEY_token() {
        return "curToken";
    }

    /** The stored text under key, never null. */
    public static String getSP(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putSP(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** A new map of the headers every request carries: the token, the version and the device. */
    public static Map<String, String> getHeaderMap(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("TOKEN", getSP(context, getSPKEY_token()));
        map.put("VERSION-NAME", SJApi.VERSION_NAME);
        map.put("DEVICEID", DeviceUtils.getUUID(context));
        return map;
    }

    public static String getNewsFragmentUrl(Context context) {
        return SJApi.NEWS + "?token=" + getSP(context, getSPKEY_token()) + "&area_id=" + getSP(context, AreaID_KEY)
                + "&device_id=" + DeviceUtils.getUUID(context);
    }

    /**
     * Binds push to the chosen area. The first choice of an area goes on to the main screen.
     */
    public static void forPush(Context context, String areaId, boolean firstSelect) {
        PushAgent.getInstance(context).bindTag("area_", areaId);
        if (firstSelect) {
            Intent intent = new Intent(context, MainActivity21.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }

    /** The member's profile for the stored token and area, in the smsLogin reply's shape. */
    public static void getUserInfo(Context context, StringCallback callback) {
        OkHttpUtils.post()
                .url(Session.API_BASE + "Member/getProfile")
                .headers(getHeaderMap(context))
                .addParams("token", getSP(context, getSPKEY_token()))
                .addParams("area_id", getSP(context, AreaID_KEY))
                .build()
                .execute(callback);
    }
}
