/*
 * Shows the launch screen, refreshes the stored user profile when a saved token exists, and after
 * a pause opens either the main screen or area selection. onCreate sets up analytics and sends the
 * profile request asynchronously. It also starts a background thread that sleeps 1.5 seconds and
 * then calls isSelectArea. isSelectArea checks the saved area id and posts one of two message
 * codes to splashHandler, which runs on the main thread, opens the next activity and finishes this
 * one. Navigation does not wait for the profile response.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.bean.UserInfoBean;
import com.sj33333.enterprises.nanzhuang.extensible.MyExtensibleSession;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.umeng.analytics.MobclickAgent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashExActivity extends BaseExtensibleActivity {

    /**
     * Layout resource the base class inflates for this screen.
     */
    public int getContentViewID() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // The profile is fetched only when preferences hold a non-empty token under SJExApi's
        // token key; the request is sent with the shared header map and the session token.
        if(!TextUtils.isEmpty(mSPUtils.getString(SJExApi.getSPKEY_token(), ""))){
            mSJService.getProfile(headersMap,MyExtensibleSession.getToken()).enqueue(new Callback<UserInfoBean>() {
                @Override
                public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {
                    // A null body leaves the stored user info as it was, and onFailure also
                    // ignores the error, so the splash flow carries on either way.
                    UserInfoBean infoBean = response.body();
                    if(infoBean != null){
                        MyExtensibleSession.setUserInfo(infoBean, mContext);
                    }
                }

                @Override
                public void onFailure(Call<UserInfoBean> call, Throwable t) {
                }
            });
        }
        // The pause runs off the main thread so the splash layout stays responsive; the handler is
        // what brings navigation back onto the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    isSelectArea();
                }
                    isSelectArea();
            }
        }).start();
    }

    /**
     * A non-empty saved area id posts 3453533, which opens MainActivity21; an empty one posts
     * 23425235, which sends the user to SwitchAreaActivity.
     */
    private void isSelectArea(){
        if(!TextUtils.isEmpty(mSPUtils.getString(SJExApi.AreaID_KEY, ""))){
            splashHandler.sendEmptyMessage(3453533);
        }else{
            splashHandler.sendEmptyMessage(23425235);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler splashHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 23425235: //当前未选择地区
                    tips(getResources().getString(R.string.sj_please_select_area));
                    Intent intent = new Intent(mContext, SwitchAreaActivity.class);
                    // The "1" extra makes SwitchAreaActivity hide its back button and mark this as
                    // the first area selection.
                    intent.putExtra("isFromSplash", "1");
                    goActivity(intent);
                    finish();
                    break;
                case 3453533:
                    goActivity(MainActivity21.class);
                    finish();
                    break;
            }
        }
    };
}
