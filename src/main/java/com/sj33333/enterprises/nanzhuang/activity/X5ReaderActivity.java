/*
 * Shows a reader screen built around Tencent's X5 WebView. onCreate inflates the layout, binds the
 * views and copies the "url" and "title" extras into fields, and the close row finishes the
 * activity. The activity is also a ValueCallback<String> and logs any value delivered to
 * onReceiveValue.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.sj33333.enterprises.nanzhuang.R;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class X5ReaderActivity extends AppCompatActivity implements ValueCallback<String> {

    @InjectView(R.id.rl_progress)
    RelativeLayout mRlProgress;
    @InjectView(R.id.wv_reader)
    WebView mWvReader;
    @InjectView(R.id.tv_title)
    TextView mTvTitle;

    String url;
    String title;
    String extension;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5reader);
        ButterKnife.inject(this);
        // When an extra is absent, its field stays null.
        if (getIntent().getStringExtra("url") != null) {
            url = getIntent().getStringExtra("url");
        }
        if (getIntent().getStringExtra("title") != null) {
            title = getIntent().getStringExtra("title");
        }
    }

    private void init() {


        // The progress overlay is visible only while the folder and file name are prepared.
        mRlProgress.setVisibility(View.VISIBLE);
        // mkdir creates only the last folder level under the download cache directory.
        String filePath = Environment.getDownloadCacheDirectory().getAbsolutePath() + "/grep";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdir();
        }
        // The file name is the current time in whole seconds followed by extension. At
        // 1700000000123 ms with ".pdf", that gives "1700000000.pdf".
        String fileName = System.currentTimeMillis() / 1000 + extension;
        mRlProgress.setVisibility(View.GONE);
    }

    @OnClick(R.id.ll_close)
    public void onClick() {
        finish();
    }

    private void displayFile(String path) {
        // Builds an options map with "local" set to "true" and a JSON object holding this app's
        // package name. A JSONException from put is printed and ignored.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("local", "true");
        JSONObject ret = new JSONObject();
        try {
            ret.put("pkgName", getApplicationContext().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReceiveValue(String s) {
        Log.e("receieve", s);
    }
}
