/*
 * Drives a screen that works in two modes chosen by the intent's "type" extra: 1 registers a new
 * account, and 0 resets the password of the stored account. initView lays out the fields for the
 * mode, and initListener wires the buttons. Tapping the code button checks the phone number,
 * starts a visible 60-second countdown (the handler and count60s pass messages back and forth) and
 * calls getVercode. Tapping submit checks the phone number and then calls sendReg, which validates
 * the form, posts it and closes the screen if the reply body is not empty.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.androidframework.utils.RegularUtils;
import com.blankj.utilcode.utils.RegexUtils;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ESPRegAndForgetActivity extends BaseActivity {

    private LinearLayout mLlGender;
    private RadioGroup mRgGender;
    private LinearLayout mLlpw1;
    private LinearLayout mLlpw2;
    private LinearLayout mLlName;
    private RadioButton mRbMan;
    private RadioButton mRbWoman;
    private TextView mTvLeft;
    private TextView mTvTitle;
    private EditText mEtName;
    private EditText mEtPhone;
    private EditText mEtCode;
    private EditText mEtPW1;
    private EditText mEtPW2;
    private TextView mTvGetCode;
    private TextView mTvSubmit;

    /**
     * Codes sent as the "gender" form parameter. gender stays null until a radio button is
     * checked, and sendReg rejects a null or empty gender in registration mode.
     */
    private static final String MAN = "1";
    private static final String WOMAN = "2";
    private String gender;

    /**
     * Seconds left on the code-button countdown, shared by the handler and count60s. It returns to
     * 60 only when the countdown reaches zero.
     */
    private int curSecond = 60;

    /**
     * Message 60 shows the current count, locks the code button and schedules the next tick one
     * second later. Message -1 restores the button label, unlocks the button and removes any
     * pending tick.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 60 :
                    mTvGetCode.setText(curSecond + " S");
                    mTvGetCode.setClickable(false) ;
                    this.postDelayed(count60s, 1000);
                    break;

                case -1 :
                    mTvGetCode.setText("获取验证码");
                    mTvGetCode.setClickable(true);
                    this.removeCallbacks(count60s);
                    break;

            }
        }
    };
    /**
     * Trace from 60: the first tap shows "60 S", then each tick decrements and redisplays 59, 58
     * and so on down to 0. The tick after "0 S" resets the counter to 60 and sends -1, so the
     * button stays locked for about 61 seconds.
     */
    Runnable count60s = new Runnable() {
        public void run() {
            if(curSecond > 0) {
                curSecond--;
                handler.sendEmptyMessage(60);
            }else {
                curSecond = 60;
                handler.sendEmptyMessage(-1);
            }
        }
    };

    @Override
    public int getLayoutResID() {
        return R.layout.activity_register;
    }

    @Override
    protected void initListener() {
        mTvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any "type" value other than 0 or 1 leaves the title text from the layout unchanged.
        if(getIntent().getIntExtra("type", -1) == 0){
            mTvTitle.setText("找回密码");
        }else if(getIntent().getIntExtra("type", -1) == 1){
            mTvTitle.setText("注册账户");
        }
        mTvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After trimming, the input must be exactly 11 digits starting with 1. For
                // example, "13800000000" passes, while a 10-digit number or one starting with 2 is
                // rejected before any countdown or request starts.
                if(!RegularUtils.isMatch("^[1]\\d{10}$", mEtPhone.getText().toString().trim())){
                    SJExApi.toast(context, "手机号码格式错误，请重新输入");
                    return;
                }
                // The countdown starts before getVercode runs its own phone check and request, so
                // it keeps running even if either of them fails.
                handler.sendEmptyMessage(60);
                getVercode(mEtPhone.getText().toString());
            }
        });

        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!RegularUtils.isMatch("^[1]\\d{10}$", mEtPhone.getText().toString().trim())){
                    SJExApi.toast(context, "手机号码格式错误，请重新输入");
                    return;
                }
                // Only the phone number is trimmed. Spaces around the code or the passwords are
                // submitted as typed.
                sendReg(mEtPhone.getText().toString().trim(),
                        mEtCode.getText().toString(),
                        mEtPW1.getText().toString(),
                        mEtPW2.getText().toString());
            }
        });

        // Records the chosen gender code. A check on any other id leaves gender unchanged.
        mRgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_man :
                        gender = MAN;
                        break;
                    case R.id.rb_woman :
                        gender = WOMAN;
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        mTvLeft = find(R.id.tv_header_left);
        mTvTitle = find(R.id.tv_header_middle);
        mEtPhone = find(R.id.et_regandforget_phonenum);
        mEtCode = find(R.id.et_regandforget_vericode);
        mEtPW1 = find(R.id.et_regandforget_pw1);
        mEtPW2 = find(R.id.et_regandforget_pw2);
        mEtName = find(R.id.et_regand_name);
        mTvGetCode = find(R.id.tv_regandforget_getcode);
        mTvSubmit = find(R.id.tv_regandforget_submit);
        mLlpw1 = find(R.id.ll_pw1);
        mLlpw2 = find(R.id.ll_pw2);
        mLlName = find(R.id.ll_name);
        mLlGender = find(R.id.ll_render);
        mRgGender = find(R.id.rg_render);
        // In registration mode the second password row is hidden, and sendReg copies the first
        // password into the second for that reason.
        if(getIntent().getIntExtra("type", -1) == 1 ) {
            //注册时
            mLlpw2.setVisibility(View.GONE);
            mEtPhone.setClickable(true);
            mEtPhone.setFocusable(true);
        }else{
            //找回密码
            String loginInfo = SJExApi.getSP(this, "loginInfo");
            try {
                JSONObject jsonObject = new JSONObject(loginInfo);
                if(jsonObject.getString("nickname") != null){
                    mEtPhone.setText(jsonObject.getString("nickname"));
                }else {
                    SJExApi.toast(context, "获取用户信息失败，无法修改密码");
                    finish();
                }
            } catch (JSONException e) {
                SJExApi.toast(context, "获取用户信息失败，无法修改密码");
                finish();
                e.printStackTrace();
            }
            // These lines run even after finish() in the failure branches, because finish() only
            // schedules the activity to close.
            mLlGender.setVisibility(View.GONE);
            mLlName.setVisibility(View.GONE);
            mEtPhone.setClickable(false);
            mEtPhone.setFocusable(false);
        }
    }

    @Override
    protected void initData() {

    }

    /*****************************业务逻辑*****************************/
    private void getVercode(String phone){
        if(!RegexUtils.isMobileSimple(phone.trim())){
            SJExApi.toast(context, "手机号码格式错误");
            return;
        }
        mTvGetCode.setPressed(true);
        mTvGetCode.setClickable(false);
        //1注册，2找回密码
        String queType = "";
        if(getIntent().getIntExtra("type", -1) == 0){
            queType = 2 + "";
        }else if(getIntent().getIntExtra("type", -1) == 1){
            queType = 1 + "";
        }

        OkHttpUtils
                .post()
                .url("http://api.example/index.php/Api/Vercode")
                .headers(SJExApi.getHeaderMap(context))
                .addParams("mobile", phone.trim())
                .addParams("type", queType)
                .build()
                .execute(new StringCallback() {
                    // A failed request only shows its message, if it has one. It does not stop the
                    // countdown already started by the tap handler.
                    @Override
                    public void onError(Call call, Exception e, int code, int id) {
                        String msg = e.getMessage();
                        if(msg != null && !msg.isEmpty()) {
                            SJExApi.toast(context, msg);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        SJExApi.toast(context, "验证码请求发送成功,请留意短信通知");
                    }
                });
    }

    /**
     * Checks run in a fixed order: name, then gender (both only for registration), then code, then
     * password presence, then password match. The first check that fails shows a toast and
     * returns, so no request is sent.
     */
    private void sendReg(String phone,String vercode,String pw1,String pw2){
        if(getIntent().getIntExtra("type", -1) == 1 ) {
            if(TextUtils.isEmpty(mEtName.getText().toString())) {
                SJExApi.toast(context, "请填写姓名!");
                return;
            }
            if(TextUtils.isEmpty(gender)){
                SJExApi.toast(context, "请选择性别!");
                return;
            }
            // With pw2 forced to pw1, the presence and match checks below depend only on the one
            // visible password field.
            pw2 = pw1; //注册时不需验证两次密码
        }

        if(vercode.isEmpty()){
            SJExApi.toast(context, "未输入验证码!");
            return;
        }
        if(pw1.isEmpty() || pw2.isEmpty()) {
            SJExApi.toast(context, "未输入密码!");
            return;
        }
        // For example, "abc" and "abd" are rejected here, while any two equal non-empty strings
        // pass.
        if (!pw1.isEmpty() && !pw2.isEmpty() && !pw1.equals(pw2)) {
            SJExApi.toast(context, "两次输入的密码不一致!");
            return;
        }

        // Both modes post to the same endpoint with mobile, password (taken from pw1) and vercode.
        // Registration also adds surname and gender below.
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url("https://api.example/index.php/Api/Member")
                .headers(SJExApi.getHeaderMap(context))
                .addParams("mobile", phone)
                .addParams("password", pw1)
                .addParams("vercode", vercode);
        if(getIntent().getIntExtra("type", -1) == 1 ) {
            builder.addParams("surname", mEtName.getText().toString());
            builder.addParams("gender", gender);
        }

        builder
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int code, int id) {
                        Log.e("找回密码",e.toString());
                        String msg = e.getMessage();
                        if(msg != null && !msg.isEmpty()) {
                            SJExApi.toast(context, msg);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Success is judged only by a non-empty body, which is logged but not
                        // parsed. Any non-empty text shows the success toast and closes the
                        // screen.
                        if(TextUtils.isEmpty(response)){
                            Log.e("找回密码","失败");
                            SJExApi.toast(context, "提交失败,请稍后再试!");
                            return;
                        }
                        Log.e("找回密码",response);
                        SJExApi.toast(context, "已成功!");
                        finish();
                    }
                });

    }

    /*****************************业务逻辑*****************************/
}
