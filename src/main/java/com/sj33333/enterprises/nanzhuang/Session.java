package com.sj33333.enterprises.nanzhuang;

import com.google.gson.Gson;
import com.sj33333.enterprises.nanzhuang.bean.UserInfoExBean;
import com.sj33333.enterprises.nanzhuang.interfaces.SJRetrofit;

import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The in-memory login cache: the login reply as text, the parsed profile and the raw login rows.
 * It is filled at login and from the stored "userInfoJson"; null means logged out.
 */
public class Session {
    public static final String API_BASE = "http://api.example/index.php/Api/";

    public static SJRetrofit sjRetrofit = new Retrofit.Builder()
            .baseUrl(API_BASE)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(SJRetrofit.class);

    private static String loginJson;
    private static UserInfoExBean userInfoEx;
    private static List<Map<String, Object>> loginResult;
    private static Map<String, Object> userInfoMap;
    private static boolean initFinished;

    public static void setLoginJson(String json) {
        loginJson = json;
    }

    public static void setUserInfoEx(UserInfoExBean bean) {
        userInfoEx = bean;
    }

    public static UserInfoExBean getUserInfoEx() {
        return userInfoEx;
    }

    /** Parses a login or profile reply into the cache; a reply without a profile row clears it. */
    public static void setUserInfoJson(String json) {
        UserInfoExBean bean = null;
        try {
            bean = new Gson().fromJson(json, UserInfoExBean.class);
        } catch (RuntimeException e) {
            // not a profile reply
        }
        boolean hasRow = bean != null && bean.data != null && !bean.data.isEmpty();
        setUserInfoEx(hasRow ? bean : null);
        setLoginJson(hasRow ? json : null);
    }

    public static void setLoginResult(List<Map<String, Object>> result) {
        loginResult = result;
    }

    public static List<Map<String, Object>> getLoginResult() {
        return loginResult;
    }

    public static void setUserInfoMap(Map<String, Object> map) {
        userInfoMap = map;
    }

    public static void setInitFinished(boolean finished) {
        initFinished = finished;
    }
}
