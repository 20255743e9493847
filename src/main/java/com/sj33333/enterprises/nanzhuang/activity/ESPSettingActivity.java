/*
 * Shows the settings screen with a back button, a change-password row and a logout row. Change
 * password reopens the registration/reset screen in mode 0. Logout sends a DELETE request to the
 * member endpoint with the session headers. Only a successful reply clears the stored login data
 * and closes the screen.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.Session;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class ESPSettingActivity extends BaseActivity {

    private TextView mTvLeft;
    private TextView mTvTitle;
    private RelativeLayout mRlIsNoti;
    private RelativeLayout mRlCPW;
    private RelativeLayout mRlLogout;
    @Override
    public int getLayoutResID() {return R.layout.activity_espsetting; }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        mTvLeft = find(R.id.tv_header_left);
        mTvTitle = find(R.id.tv_header_middle);
        mRlIsNoti = find(R.id.ll_setting_isnoti);
        mRlCPW = find(R.id.ll_setting_changepw);
        mRlLogout = find(R.id.ll_setting_logout);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        mTvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle.setText("设置");

        // Mode 0 is password reset, which fills in the phone number from the saved login info.
        mRlCPW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ESPRegAndForgetActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
        mRlLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogout();
            }
        });
    }


    /**
     * The local login data is cleared only in onResponse, so if the request fails the saved
     * credentials stay in place.
     */
    private void doLogout() {
        OkHttpUtils
                .delete()
                .url("http://api.example/index.php/Api/Member")
                .headers(SJExApi.getHeaderMap(context))
                .build()
                .execute(new Callback() {
                    @Override
                    public void onError(Call call, Exception e, int code, int id) {
                        String msg = e.getMessage();
                        if(!msg.isEmpty()) {
                            SJExApi.toast(context, msg);
                        }
                    }

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Reads the whole body into a string, although onResponse does not use it.
                        return response.body().string();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Empties both stored preference keys and passes an empty string to
                        // Session.setLoginJson before the closing toast.
                        SJExApi.putSP(context, "loginInfo", "");
                        SJExApi.putSP(context, "curToken", "");
                        Session.setLoginJson("");
                        SJExApi.toast(context,"注销完成");
                        finish();
                    }
                });
    }

}
