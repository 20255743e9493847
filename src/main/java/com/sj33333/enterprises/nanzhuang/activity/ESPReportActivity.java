/*
 * Lets the user file a real-name report by naming the accused party and writing the content, then
 * posting both to the report endpoint. The header's right-hand "send" button starts disabled. Text
 * watchers on the three fields call checkContent, which enables the button only when the accused
 * and content fields both have text. The reply's HTTP status decides the outcome: 200 marks the
 * report as sent, and 401 sends the user to the login screen.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class ESPReportActivity extends BaseActivity {

    private EditText mEtFrom;
    private EditText mEtTo;
    private EditText mEtContent;
    private TextView mTvLeft;
    private TextView mTvTitle;
    private TextView mTvRight;
    @Override
    public int getLayoutResID() {return R.layout.activity_espreport; }

    @Override
    protected void initListener() {
        mTvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
        // This field's text plays no part in checkContent's decision, but every edit to it still
        // re-runs the check.
        mEtFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkContent();
            }
        });
        mEtTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkContent();
            }
        });
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkContent();
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        mEtFrom = find(R.id.et_espreport_from);
        mEtTo = find(R.id.et_espreport_to);
        mEtContent = find(R.id.et_espreport);
        mTvLeft = find(R.id.tv_header_left);
        mTvTitle = find(R.id.tv_header_middle);
        mTvTitle.setText("实名举报");
        mTvRight = find(R.id.tv_header_right);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText("发送");
        // The button starts in the same grey, disabled state that checkContent sets when a field
        // is empty.
        mTvRight.setTextColor(getResources().getColor(R.color.sj_gray_999999));
        mTvRight.setEnabled(false);
    }

    @Override
    protected void initData() {

    }

    /**
     * The label is reset to "send" on every call. Editing any field after a successful send
     * therefore re-enables the button, as long as both required fields still have text.
     */
    private void checkContent(){
        if(!mEtTo.getText().toString().isEmpty() && !mEtContent.getText().toString().isEmpty()){
            mTvRight.setText("发送");
            mTvRight.setTextColor(getResources().getColor(R.color.sj_00d2aa));
            mTvRight.setEnabled(true);
        }else{
            mTvRight.setText("发送");
            mTvRight.setTextColor(getResources().getColor(R.color.sj_gray_999999));
            mTvRight.setEnabled(false);
        }
    }

    //发送
    private void doSubmit(){
        // Repeats checkContent's condition, so an empty field sends nothing even if this method is
        // called directly.
        if(mEtTo.getText().toString().isEmpty() || mEtContent.getText().toString().isEmpty()) {
            return;
        }
        OkHttpUtils.post()
                .url("https://api.example/index.php/Api/Shimingjubao")
                .headers(SJExApi.getHeaderMap(context))
                .addParams("accused", mEtTo.getText().toString())
                .addParams("content", mEtContent.getText().toString())
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return response;
                    }

                    @Override
                    public void onError(Call call, Exception e, int code, int id) {
                        // Any other error only shows the exception's message, if it has one.
                        if(code == 401){//非2xx的回应到这里,第三个参数是HTTP状态码
                            startActivity(new Intent(ESPReportActivity.this, ESPLoginActivity.class));
                            finish();
                            return;
                        }
                        String msg = e.getMessage();
                        if(msg != null && !msg.isEmpty()) {
                            SJExApi.toast(context, msg);
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        Response httpResponse = (Response) response;
                        // Only 200 and 401 are handled. Any other status reaching here gives no
                        // feedback and leaves the button as it was.
                        if(httpResponse.code() == 200){
                            SJExApi.toast(context, "发送成功");
                            mTvRight.setText("已发送");
                            mTvRight.setTextColor(getResources().getColor(R.color.sj_gray_999999));
                            mTvRight.setEnabled(false);
                        }else if(httpResponse.code() == 401){
                            startActivity(new Intent(ESPReportActivity.this, ESPLoginActivity.class));
                            finish();
                        }
                    }
                });
    }
}
