/*
 * Builds the login screen and forwards user actions to the hosting LoginActivity, so the context
 * must be a LoginActivity for every handler's cast. The code button calls registerVeri with the
 * phone number, and the login button calls smsLogin. The Weibo, QQ and WeChat rows call
 * getThirdPartyUserInfo only when checkBind returns true, and otherwise show a toast. For the code
 * cooldown, writeTime stores the send time under "veritime", and timerControl(true) compares it
 * with the current time to disable the button and count down the remaining seconds.
 * timerControl(false) cancels the countdown.
 */
package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sj33333.enterprises.nanzhuang.LoginActivity;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.utils.TimeUtils;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ViewModelLogin extends RootViewModel {

    private Context mContext;
    private ViewUtils mViewUtils;
    /**
     * Set by countDownTimer and cleared only by timerControl(false); it is not reset when a
     * countdown finishes on its own.
     */
    public CountDownTimer mCountDownTimer;
    /**
     * 验证码->变色
     */
    private TextView mTvVeri;
    private LinearLayout mLlWeibo;
    private LinearLayout mLlQQ;
    private LinearLayout mLlWeixin;
    //smsLogin
    private EditText mEtPhone;
    private EditText mEtVeri;
    private EditText mEtID;
    private TextView mTvLogin;

    public ViewModelLogin(Context context) {
        mContext = context;
        mViewUtils = new ViewUtils(mContext);
        setView(mContext, R.layout.activity_login);
        customViews();
    }

    @Override
    protected void customViews() {
        /**
         * header
         */
        getView().findViewById(R.id.tv_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) mContext).finish();
            }
        });
        ((TextView) getView().findViewById(R.id.tv_header_middle)).setText("登录");
        /*
         * mEtPhone,mEtVeri,mEtID,mTvVeri,mTvLogin
         */
        mEtPhone = (EditText) getView().findViewById(R.id.et_login_phone);
        mEtVeri = (EditText) getView().findViewById(R.id.et_login_veri);
        mEtID = (EditText) getView().findViewById(R.id.et_login_idcard);
        mTvVeri = (TextView) getView().findViewById(R.id.tv_login_veri);
        mTvVeri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click goes to the activity only while setVeri(true) has left the button
                // enabled.
                if (mTvVeri.isEnabled()) {
                    ((LoginActivity) mContext).registerVeri(mEtPhone.getText().toString());
                }
            }
        });
        mTvLogin = (TextView) getView().findViewById(R.id.textview_login);
        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LoginActivity) mContext).smsLogin(
                        mEtPhone.getText().toString(), mEtID.getText().toString(),
                        mEtVeri.getText().toString());
            }
        });
        /**
         * 第三方登录
         */
        mLlWeibo = (LinearLayout) getView().findViewById(R.id.ll_login_weibo);
        mLlWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Third-party login proceeds only for a platform that checkBind reports as bound;
                // otherwise the user is told to log in by phone first.
                if (((LoginActivity) mContext).checkBind(SHARE_MEDIA.SINA)) {
                    ((LoginActivity) mContext).getThirdPartyUserInfo(SHARE_MEDIA.SINA);
                } else {
                    showRegToast();
                }

            }
        });
        mLlQQ = (LinearLayout) getView().findViewById(R.id.ll_login_qq);
        mLlQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((LoginActivity) mContext).checkBind(SHARE_MEDIA.QQ)) {
                    ((LoginActivity) mContext).getThirdPartyUserInfo(SHARE_MEDIA.QQ);
                } else {
                    showRegToast();
                }
            }
        });
        mLlWeixin = (LinearLayout) getView().findViewById(R.id.ll_login_weixin);
        mLlWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((LoginActivity) mContext).checkBind(SHARE_MEDIA.WEIXIN)) {
                    ((LoginActivity) mContext).getThirdPartyUserInfo(SHARE_MEDIA.WEIXIN);
                } else {
                    showRegToast();
                }
            }
        });
    }

    /**
     * true gives the green2 background and enables the button; false gives dark gray and disables
     * it.
     */
    public void setVeri(boolean setVeri) {
        if (setVeri) {
            mTvVeri.setBackgroundResource(R.color.green2);
            mTvVeri.setEnabled(true);
        } else {
            mTvVeri.setBackgroundResource(android.R.color.darker_gray);
            mTvVeri.setEnabled(false);
        }

    }

    public void countDownTimer(long time) {
        // time is in seconds and is converted to milliseconds, with a tick each second. The label
        // truncates, so with 44.9 s left it reads 获取验证码(44).
        mCountDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvVeri.setText("获取验证码(" + (int) (millisUntilFinished / 1000) + ")");

            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button is re-enabled and its plain label is
                // restored.
                setVeri(true);
                mTvVeri.setText("获取验证码");
            }
        };
        mCountDownTimer.start();
    }

    public void timerControl(boolean timerControl) {
        if (timerControl) {
            // The 60 is treated as seconds, because countDownTimer multiplies its argument by
            // 1000. For example, a code sent 15 units ago disables the button and counts down 45.
            // With no stored time, getTime() returns 0, so the difference equals the current time
            // value.
            if (TimeUtils.getSystemTime() - getTime() < 60) {
                setVeri(false);
                Log.i("", "getTime" + getTime());
                countDownTimer(60 - (TimeUtils.getSystemTime() - getTime()));
            }
        } else {
            // The null check covers the case where no countdown was ever started. Nulling the
            // field makes a repeat call do nothing.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
        }
    }

    public void writeTime() {
        ((LoginActivity) mContext).mEditor.putLong("veritime", TimeUtils.getSystemTime()).commit();
    }

    private long getTime() {
        // Returns 0 when no send time has been stored yet.
        return mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getLong("veritime", 0);
    }

    private void showRegToast() {
        Toast.makeText(mContext, "请先通过手机号登录！", Toast.LENGTH_LONG).show();
    }
}
