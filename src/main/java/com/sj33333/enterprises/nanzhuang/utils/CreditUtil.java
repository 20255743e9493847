/*
 * Reports credit-earning user actions to the server. Each public constant is a rule id for one
 * action. Callers pass a constant to addCredit, which sends it as an HTTP GET along with the
 * current area id and the shared request headers, both read through SJExApi.
 */
package com.sj33333.enterprises.nanzhuang.utils;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class CreditUtil {
    private Context context;

    public static final String SIGN_IN = "1";               //签到
    public static final String THUMB_UP = "2";              //点赞
    public static final String COMMENT = "3";               //评论
    public static final String HOT_COMMENT = "4";           //热门评论
    public static final String THUMBED_UP = "5";            //被点赞
    public static final String SHARE_WEIXIN_FRIENDS = "6";  //分享到微信好友
    public static final String SHARE_WEIXIN_CIRCLE = "7";   //分享到微信朋友圈

    public CreditUtil(Context context) {
        this.context = context;
    }

    /**
     * This overload uses a callback that ignores errors and only logs the response body.
     */
    public void addCredit(String ruleId) {
        addCredit(ruleId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int code, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Logger.i("点赞结果：" + response);
            }
        });
    }

    /**
     * The request is asynchronous. The area id and headers are read through SJExApi at call time,
     * using the context given to the constructor, so each call sends whatever values are current
     * then.
     */
    public void addCredit(String ruleId, Callback callback) {
        OkHttpUtils.get()
                .url("http://api.example/index.php/Api/Integration/addIntegration")
                .addParams("rule_id", ruleId)
                .addParams("area_id", SJExApi.getSP(context, "current_id"))
                .headers(SJExApi.getHeaderMap(context))
                .build()
                .execute(callback);
    }
}
