/*
 * Login screen that sends the typed user name and password as JSON in a PUT request and, when the
 * reply carries a "token", stores the raw reply and the token in shared preferences and passes the
 * raw reply to Session. After that it closes with result code 213333. initListener attaches
 * handlers to the views found in initView, so it relies on those fields already being set. Text
 * watchers on both input fields restyle the login button after every edit. The forget and register
 * links open the same ESPRegAndForgetActivity and differ only in the "type" extra.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.Session;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ESPLoginActivity extends BaseActivity {
    private TextView mTvLeft; //标题左侧文字
    private TextView mTvTitle; //标题
    private TextView mTvLogin; //登录
    private TextView mTvForget; //忘记
    private TextView mTvReg; //注册
    private EditText mEtName;//用户名输入框
    private EditText mEtPW;//密码输入框

    @Override
    public int getLayoutResID() {
        return R.layout.activity_login_esp;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        mTvLeft = find(R.id.tv_header_left);
        mTvTitle = find(R.id.tv_header_middle);
        mTvLogin = find(R.id.tv_login);
        mTvForget = find(R.id.tv_login_forget);
        mTvReg = find(R.id.tv_login_reg);
        mEtName = find(R.id.et_login_username);
        mEtPW = find(R.id.et_login_password);
    }

    @Override
    protected void initListener() {
        mTvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title is set here rather than in initView, but it still depends on mTvTitle having
        // been found there.
        mTvTitle.setText("登录");
        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        mTvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ESPLoginActivity.this, ESPRegAndForgetActivity.class);
                // The forget link and the register link open the same screen. Only this "type"
                // extra, 0 here and 1 for register, tells the two cases apart.
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
        mTvReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ESPLoginActivity.this, ESPRegAndForgetActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers call checkButton, so the button style always reflects the current
                // contents of both fields, whichever one changed.
                checkButton();
            }
        });
        mEtPW.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkButton();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 调用登录接口提交数据
     */
    private void doLogin() {
        String name = mEtName.getText().toString();
        String pw = mEtPW.getText().toString();
        // The first branch wins whenever the name is empty. If both fields are empty, the user
        // therefore sees the missing user name message.
        if (name.isEmpty() || pw.isEmpty()) {
            if (name.isEmpty()) {
                SJExApi.toast(this, "未输入用户名!");
            } else if (pw.isEmpty()) {
                SJExApi.toast(this, "未输入密码!");
            } else if (name.isEmpty() && pw.isEmpty()) {
                SJExApi.toast(this, "未输入用户名和密码!");
            }
        } else {

            JSONObject jsonObject = new JSONObject();
            try {
                // The user name text is sent under the key "mobile"; the server field is a mobile
                // number, not a separate name.
                jsonObject.put("mobile", name);
                jsonObject.put("password", pw);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The credentials go out as a UTF-8 JSON body, not as form parameters.
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            // The request carries whatever headers SJExApi.getHeaderMap builds for this context.
            OkHttpUtils
                    .put()
                    .url("https://api.example/index.php/Api/Member")
                    .headers(SJExApi.getHeaderMap(context))
                    .requestBody(body)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int code, int id) {
                            String err = e.getMessage();
                            // Only a non-empty error message is shown. An exception without a
                            // message fails silently and leaves the screen open.
                            if (err != null && !err.isEmpty()) SJExApi.toast(ESPLoginActivity.this, err);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The raw response is saved before parsing. If it has no "token",
                            // loginInfo is cleared again and the screen stays open.
                            SJExApi.putSP(context, "loginInfo", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                // getString throws JSONException both when the reply is not a JSON
                                // object and when "token" is absent. Both cases jump to the catch
                                // block before Session is touched.
                                SJExApi.putSP(context, "curToken", json.getString("token"));
                                Session.setLoginJson(response);
                                SJExApi.toast(ESPLoginActivity.this, "登录成功!");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SJExApi.putSP(context, "loginInfo", "");
                                SJExApi.toast(ESPLoginActivity.this, "登录失败!");
                                return;
                            }

                            // This success path is the only one that sets result code 213333. The
                            // header back button finishes without setting any result, so a caller
                            // that checks the code can tell the two apart.
                            setResult(213333);
                            finish();
                        }
                    });
        }


    }

    /**
     * 根据输入情况改变按钮样式
     */
    private void checkButton() {
        // The button stays clickable whether or not it is grey, so doLogin still does its own
        // empty-field check.
        if (!mEtName.getText().toString().isEmpty() && !mEtPW.getText().toString().isEmpty()) {
            mTvLogin.setBackgroundResource(R.drawable.background_esp_regandforget_submit);
        } else {
            mTvLogin.setBackgroundResource(R.drawable.background_esp_regandforget_submit_grey);
        }
    }
}
