/*
 * Phone and SMS-code login in two modes, chosen by the boolean "visit" extra. Visitor mode hides
 * the name and identity-number row. Identity mode shows that row and requires an eight-character
 * identity number. Tapping the code button validates the number, starts a 60-second countdown
 * through handler and count60s, and requests a code. smsLogin validates the fields and sends them
 * as query parameters. On status 1 it stores the response, session data and token in the "config"
 * preferences, posts two EventBus events and closes. If the Gson path throws, the response is
 * parsed again as a fastjson map with the same storage steps.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.androidframework.utils.RegularUtils;
import com.blankj.utilcode.utils.RegexUtils;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.Session;
import com.sj33333.enterprises.nanzhuang.bean.UserInfoExBean;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.sj33333.enterprises.nanzhuang.utils.DeviceUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginActivityChowing extends BaseActivity {


    /**
     * Simple class name, used as the Logger tag in initView.
     */
    private String TAG = getClass().getSimpleName();

    private TextView btnFinish;
    private TextView btn_login;
    private EditText et_number;
    private EditText et_vercode;
    private TextView btn_getvercode;
    /**
     * Editor on the private "config" preferences; each put below is followed by commit, which
     * writes synchronously.
     */
    public SharedPreferences.Editor mEditor;
    /**
     * False unless the intent says otherwise, so identity mode and its eight-character check are
     * the default.
     */
    private boolean isVisit = false;

    /**
     * Filled only by the fastjson fallback in smsLogin, with the response's data list.
     */
    private List<Map<String, Object>> mNetResult;


    @Override
    protected void initData() {
        PushAgent.getInstance(context).onAppStart();
        // The mode is fixed here; ll_name_id and tv_header_middle come from initView, which must
        // already have run.
        if (getIntent() != null) {
            isVisit = getIntent().getBooleanExtra("visit", false);
            if (isVisit) {
                ll_name_id.setVisibility(View.GONE);
                tv_header_middle.setText("游客登录");
            } else {
                ll_name_id.setVisibility(View.VISIBLE);
                tv_header_middle.setText("身份登录");
            }
        }
    }

    @Override
    protected void initListener() {


        btnFinish.setOnClickListener(this);
        btn_getvercode.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }


    /**
     * Paired with onPause, which ends the same page name and timing session.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LoginActivityChowing"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivityChowing"); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }

    private LinearLayout ll_name_id;
    private TextView tv_id_login;
    private EditText et_sj_identity_number;
    private TextView tv_enterName;
    private EditText et_name;
    private TextView tv_header_middle;

    @Override
    protected void initView() {

        Logger.init(TAG);

        mEditor = getSharedPreferences("config", MODE_PRIVATE).edit();
        ll_name_id = find(R.id.ll_name_id);
        tv_id_login = find(R.id.tv_id_login);
        et_sj_identity_number = find(R.id.et_sj_identity_number);
        tv_enterName = find(R.id.tv_name_login);
        et_name = find(R.id.et_name_login);

        btnFinish = find(R.id.tv_header_left);
        et_number = find(R.id.et_sj_phone_number);
        et_vercode = find(R.id.et_sj_login_vercode);
        btn_getvercode = find(R.id.tv_login_getvercode);
        btn_login = find(R.id.tv_login);
        tv_header_middle = find(R.id.tv_header_middle);
    }


    /**
     * Dispatches the three views registered with this listener in initListener, by id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_header_left://销毁本窗口
                finish();
                break;
            case R.id.tv_login_getvercode://获取验证码
                // 1. 正则表达式判断手机号码
                if (!RegularUtils.isMatch("^[1]\\d{10}$", et_number.getText().toString().trim())) {
                    Toast.makeText(context, "手机号码格式错误，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Message 60 shows the current second and schedules the first tick; the countdown
                // does not depend on the request's outcome.
                handler.sendEmptyMessage(60);
                getVercode(et_number.getText().toString());
                break;
            case R.id.tv_login: // 登录按钮
                smsLogin(et_number.getText().toString().trim(),//手机号码
                        et_sj_identity_number.getText().toString().trim(),//身份证
                        et_vercode.getText().toString().trim(),//验证码
                        et_name.getText().toString().trim());//姓名
                break;
        }
    }

    /**
     * 获取手机验证码
     */

    private void getVercode(String phone) {

        // A rejection here toasts and sends no request.
        if (!RegexUtils.isMobileSimple(phone.trim())) {
            SJExApi.toast(context, "手机号码格式错误");
            return;
        }
        // Blocks repeat taps until the countdown's -1 message restores clickability.
        btn_getvercode.setPressed(true);
        btn_getvercode.setClickable(false);
        // Sends type "4", the stored "current_id" area and the device UUID; any "info" text in the
        // reply is shown as a toast.
        OkHttpUtils.get().url("http://api.example/index.php/Api/Sms/getVercode").headers(SJExApi.getHeaderMap(context))
                .addParams("mobile", phone.trim())
                .addParams("type", "4")
                .addParams("area_id", SJExApi.getSP(context, "current_id"))
                .addParams("device_id", DeviceUtils.getUUID(context))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int code, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject result = new JSONObject(response);
                    Logger.i("验证码：" + result.toString());
                    if (result.has("info"))
                        SJExApi.toast(context, result.get("info").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 登录
     */

    public void smsLogin(String phone, String identityCardNumber, String vcode, String name) {
        // Checks run in order and stop at the first failure: empty phone, a phone not matching 1
        // followed by ten digits, an empty code, a code not exactly six characters, and, outside
        // visitor mode, an identity number not eight characters long.
        if (TextUtils.isEmpty(phone)) {
            SJExApi.toast(context, "请输入手机号码");
            return;
        }
        if (!RegularUtils.isMatch("^[1]\\d{10}$", phone)) {
            SJExApi.toast(context, "请输入正确手机号码");
            return;
        }
        if (TextUtils.isEmpty(vcode)) {
            SJExApi.toast(context, "请输入验证码");
            return;
        }

        if (!TextUtils.isEmpty(vcode) && vcode.trim().length() != 6) {
            SJExApi.toast(context, "验证码错误");
            return;
        }
        if (!isVisit && identityCardNumber.length() != 8) {
            SJExApi.toast(context, "该村民不存在，请游客登录");
            return;
        }
        // Fields other than mobile and area_id are added only when non-empty, so a visitor login
        // with no identity number omits identity_card_number.
        final GetBuilder builder = OkHttpUtils.get().url("http://api.example/index.php/Api/Member/smsLogin");
        builder.addParams("mobile", phone).headers(SJExApi.getHeaderMap(context));

        builder.addParams("area_id", SJExApi.getSP(context, "current_id"));

        if (!TextUtils.isEmpty(identityCardNumber))
            builder.addParams("identity_card_number", identityCardNumber);

        if (!TextUtils.isEmpty(vcode))
            builder.addParams("vercode", vcode);

        if (!TextUtils.isEmpty(name))
            builder.addParams("name", name);

        builder.build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {

                // 返回内容含登录令牌，不写入日志
                Logger.i("提交验证码返回的json长度：" + response.length());

                try {
                    JSONObject result = new JSONObject(response);
                    // status must be the JSON number 1; JSONObject.get returns it as an Integer,
                    // so a string "1" fails equals(1) and goes to the else branch.
                    if (result.has("status") && result.get("status").equals(1)) {
                        SJExApi.putSP(context, "userInfoJson", response);
                        UserInfoExBean userInfoExBean = new Gson().fromJson(response, UserInfoExBean.class);

                        Session.setLoginJson(response);

                        Session.setUserInfoEx(userInfoExBean);

                        // Reads the first element of data; an empty or absent list throws here,
                        // and the catch below retries with fastjson.
                        mEditor.putString("curToken", userInfoExBean.data.get(0).token).commit();
                        mEditor.putString("curId", userInfoExBean.data.get(0).id).commit();
                        mEditor.putBoolean("visit", isVisit).commit();
                        int is_identity = userInfoExBean.data.get(0).is_identity;
                        mEditor.putString("is_identity", String.valueOf(is_identity)).commit();
                        // Only is_identity 1 also records the current area as identityAreaId.
                        if (is_identity == 1) {
                            mEditor.putString("identityAreaId", SJExApi.getSP(context, "current_id")).commit();
                        }
                        // The first event asks listeners to reload user info; the second reports
                        // the mode and a successful login.
                        EventBus.getDefault().post(new PostData().add("getUserInfo", "true"));
                        EventBus.getDefault().post(new PostData().add("is_Visit", String.valueOf(isVisit)).add("is_login_success", "success"));
                        SJExApi.forPush(context, SJExApi.getSP(context, "current_id"), false);
                        finish();
                    } else if (result.has("status") && !result.get("status").equals(1)) {

                        SJExApi.toast(context, result.has("info") ? result.get("info").toString() : "");
                        tv_enterName.setVisibility(View.VISIBLE);
                        et_name.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {

                    // Reached when the first path throws, for example on malformed JSON or a Gson
                    // type mismatch. Here status is compared as text, so both 1 and "1" count as
                    // success.
                    try {
                        Map<String, Object> map = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                        });
                        // A missing info or status key throws a NullPointerException and lands in
                        // the inner catch, which reveals the name inputs.
                        Toast.makeText(context, map.get("info").toString(), Toast.LENGTH_SHORT).show();
                        if (map.get("status").toString().equals("1")) {

                            SJExApi.putSP(context, "userInfoJson", response);
                            mNetResult = (List<Map<String, Object>>) map.get("data");
                            MobclickAgent.onProfileSignIn(phone);
                            Session.setLoginJson(response);

                            Session.setLoginResult(mNetResult);

                            Session.setUserInfoMap(mNetResult.get(0));
                            mEditor.putString("curToken", mNetResult.get(0).get("token").toString()).commit();
                            mEditor.putString("curId", mNetResult.get(0).get("id").toString()).commit();
                            mEditor.putBoolean("visit", isVisit).commit();
                            String is_identity = mNetResult.get(0).get("is_identity").toString();
                            mEditor.putString("is_identity", is_identity).commit();
                            if (is_identity.equals("1")) {
                                // This path reads the area from the "config" preferences, with
                                // "-1" when it is absent.
                                mEditor.putString("identityAreaId", getSharedPreferences("config", MODE_PRIVATE).getString("current_id", "-1")).commit();
                            }
                            EventBus.getDefault().post(new PostData().add("getUserInfo", "true"));
                            EventBus.getDefault().post(new PostData().add("is_Visit", String.valueOf(isVisit)).add("is_login_success", "success"));
                            finish();
                        } else if (map.get("status").toString().equals("-3")) {
                            tv_enterName.setVisibility(View.VISIBLE);
                            et_name.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e2) {
                        // When neither parser can handle the response, the name inputs are
                        // revealed.
                        tv_enterName.setVisibility(View.VISIBLE);
                        et_name.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int code, int id) {

            }
        });
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_login_activity_chowing;
    }

    /**
     * Seconds left, shared by handler and count60s, which both run on the thread that created the
     * handler; it returns to 60 only after reaching 0.
     */
    private int curSecond = 60;
    /**
     * Message 60 shows curSecond and schedules one tick a second later; -1 restores the button and
     * removes any pending tick.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case -1:
                    btn_getvercode.setText("获取验证码");
                    btn_getvercode.setClickable(true);
                    handler.removeCallbacks(count60s);
                    break;
                case 60:
                    btn_getvercode.setText(curSecond + " S");
                    btn_getvercode.setClickable(false);
                    handler.postDelayed(count60s, 1000);
                    break;
            }
        }
    };

    // 倒计时，每秒减一，归零后恢复按钮
    Runnable count60s = new Runnable() {
        @Override
        public void run() {
            // Trace: starting at 60 the label shows 60 S, then each tick decrements and
            // redisplays, down to 0 S. The next tick sees 0, resets to 60 and sends -1, so the
            // button stays locked for about 61 seconds.
            if (curSecond > 0) {
                --curSecond;
                handler.sendEmptyMessage(60);
            } else {
                curSecond = 60;
                handler.sendEmptyMessage(-1);
            }
        }
    };
}
