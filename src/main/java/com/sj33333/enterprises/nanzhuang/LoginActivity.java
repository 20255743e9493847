/*
 * Runs the login screen: a ViewModelLogin builds the view and drives the verification-code timer,
 * while this activity runs three network flows and reports their outcome through registerHandler.
 * registerVeri asks for an SMS code on a worker thread, smsLogin sends phone, code and optional
 * identity number, and third-party login goes from the UMeng auth callback into sendLoginToServer.
 * Each successful login posts message 2, which stores the token and id from the first result row,
 * sets result code 1 and finishes. Replies travel through the inherited mModel and mNetResult, and
 * each flow reads them only after its own request has returned.
 */
package com.sj33333.enterprises.nanzhuang;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.api.SJApi;
import com.sj33333.enterprises.nanzhuang.models.GlobalValues;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.sj33333.enterprises.nanzhuang.utils.DeviceUtils;
import com.sj33333.enterprises.nanzhuang.viewmodels.ViewModelLogin;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends RootActivity {
    String TAG = getClass().getSimpleName();

    /**
     * Created in getContentView; onPause and onResume use it to pause and restart the code timer.
     */
    private ViewModelLogin mViewModelLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        Logger.init(TAG);
        mViewModelLogin = new ViewModelLogin(this);
        return mViewModelLogin.getView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown is stopped while the screen is hidden and restarted in onResume.
        mViewModelLogin.timerControl(false);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mViewModelLogin.timerControl(true);
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    /**
     * Created during field initialisation on the main thread, so messages run there and may touch
     * views. Code 1 means the SMS code was sent and code 2 means login succeeded; any other code,
     * such as the 0 posted on failure, matches no case.
     */
    Handler registerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Records when the code was sent, turns code requests off and starts the
                    // countdown from 60.
                    mViewModelLogin.writeTime();
                    mViewModelLogin.setVeri(false);
                    mViewModelLogin.countDownTimer(60);
                    break;
                case 2:
                    // Token and id both come from the first row of the login reply; result code 1
                    // tells the caller that login succeeded.
                    mEditor.putString("curToken", mNetResult.get(0).get("token").toString()).commit();
                    mEditor.putString("curId", mNetResult.get(0).get("id").toString()).commit();
                    setResult(1, null);
                    finish();
                    break;
            }
        }
    };

    public void registerVeri(final String phone) {
        Logger.i("输入的电话号码为：" + phone);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // requestData runs on this worker thread and the status is read from mModel right
                // after it returns, so the outcome is posted only once the reply is in.
                requestData(new PostData().add("m", "Sms").add("a", "getVercode").add("mobile", phone).add("type", "1"));
                if (mModel.getStatus() == 1) {
                    registerHandler.sendEmptyMessage(1);
                } else {
                    registerHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    public void smsLogin(String phone, String identity, String veri) {
        Logger.i("准备登录, phone = " + phone);
        // A GET to the access URL's Member/smsLogin carrying version, dev-flag and device-id
        // headers.
        GetBuilder builder = OkHttpUtils.get().url(GlobalValues.getAccessUrl() + "Member/smsLogin");
        builder.addParams("mobile", phone);
        builder.addHeader("VERSION-NAME", SJApi.VERSION_NAME);
        builder.addHeader("is_dev", SJApi.IS_DEV);
        builder.addHeader("DEVICEID", DeviceUtils.getUUID(getApplicationContext()));
        // area_id falls back to "-1" when no current_id is stored in the config preferences.
        builder.addParams("area_id", getSharedPreferences("config", MODE_PRIVATE).getString("current_id", "-1"));
        // Identity number and code are sent only when non-empty, so the same call serves requests
        // with or without them.
        if (!TextUtils.isEmpty(identity)) {
            builder.addParams("identity_card_number", identity);
        }
        if (!TextUtils.isEmpty(veri)) {
            builder.addParams("vercode", veri);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int code, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Logger.i("提交验证码返回的json：" + response);
                Map<String, Object> resultMap = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                });
                // data is kept only when it is a JSON array; any other shape leaves mNetResult
                // null.
                mNetResult = resultMap.get("data") instanceof List ? (List<Map<String, Object>>) resultMap.get("data") : null;
                Logger.i("提交验证码转化的数据：" + mNetResult);
                // Status is compared as text, so a numeric 1 and a string "1" both count as
                // success.
                if (resultMap.get("status").toString().equals("1")) {
                    registerHandler.sendEmptyMessage(2);
                } else {
                    registerHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Maps each platform's auth fields onto one platform/uid/username/token object: Weibo uses
     * uid, screen_name and access_token, QQ uses openid, screen_name and access_token, and WeChat
     * uses openid and nickname with the token left empty. Any other platform sends four empty
     * strings, and a null map sends nothing.
     */
    public UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Log.e("login data", map == null ? "null" : map.keySet().toString());
            String resultPlatform = "";
            String resultUid = "";
            String resultUsername = "";
            String resultToken = "";
            if (map != null) {
                if (share_media == SHARE_MEDIA.SINA) {
                    resultPlatform = "weibo";
                    resultUid = map.get("uid");
                    resultUsername = map.get("screen_name");
                    resultToken = map.get("access_token");
                } else if (share_media == SHARE_MEDIA.QQ) {
                    resultPlatform = "qq";
                    resultUid = map.get("openid");
                    resultToken = map.get("access_token");
                    resultUsername = map.get("screen_name").toString();
                } else if (share_media == SHARE_MEDIA.WEIXIN) {
                    resultPlatform = "wechat";
                    resultUid = map.get("openid");
                    resultUsername = map.get("nickname");
                }
                // org.json's put drops a key whose value is null, so a field missing from the auth
                // map is left out of the JSON instead of being sent as null.
                JSONObject argu = new JSONObject();
                try {
                    argu.put("platform", resultPlatform);
                    argu.put("uid", resultUid);
                    argu.put("username", resultUsername);
                    argu.put("token", resultToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendLoginToServer(argu);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {

        }
    };

    /**
     * 发起授权 或者获取用户信息
     */
    public void getThirdPartyUserInfo(SHARE_MEDIA type) {
        // Authorisation needs the platform's client installed; otherwise only a toast is shown.
        if (!umShareAPI.isInstall(this, type)) {
            Toast.makeText(this, "你尚未安装对应的APP!", Toast.LENGTH_LONG).show();
        } else {
            umShareAPI.doOauthVerify(this, type, umAuthListener);
        }
    }

    public void sendLoginToServer(final JSONObject argu) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The whole auth object travels as one JSON string in thirdparty_member_info.
                requestData(new PostData().add("m", "Member").add("a", "thirdpartyLogin").add("thirdparty_member_info", argu.toString()));
                if (mModel.getStatus() == 1) {
                    try {
                        // On success a flag named after the platform ("weibo", "qq", "wechat", or
                        // "" for others) is stored before message 2 finishes the screen.
                        mEditor.putBoolean(argu.getString("platform"), true).commit();
                        registerHandler.sendEmptyMessage(2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    registerHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    public boolean checkBind(SHARE_MEDIA type) {
        // Asks umShareAPI whether this platform is already authorised for the app.
        return umShareAPI.isAuthorize(this, type);
    }

    @Override
    protected void onDestroy() {
        // Drops messages still queued so their handling does not run while the activity is torn
        // down.
        registerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
