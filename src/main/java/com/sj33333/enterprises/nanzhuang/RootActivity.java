package com.sj33333.enterprises.nanzhuang;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.sj33333.enterprises.nanzhuang.models.Model;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the older screens, each built around a view model: onCreate opens the "config" settings,
 * sets getContentView(), then runs progressData and displayData. requestData runs a Model request
 * synchronously on the caller's (worker) thread and leaves its reply in mModel and mNetResult.
 */
public abstract class RootActivity extends Activity {
    protected Model mModel;
    protected List<Map<String, Object>> mNetResult = new ArrayList<>();
    public SharedPreferences.Editor mEditor;
    protected SharedPreferences mSharedPreferences;
    protected UMShareAPI umShareAPI;
    private ShareAction shareAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        umShareAPI = UMShareAPI.get(this);
        setContentView(getContentView());
        progressData();
        displayData();
    }

    /** Builds the view model, starts the first loads and returns the content view. */
    protected abstract View getContentView();

    protected void progressData() {
    }

    protected void displayData() {
    }

    /** Runs the request on the calling thread; it must not be the main thread. */
    protected void requestData(PostData data) {
        Model model = new Model(this, true);
        model.select(data);
        mModel = model;
        mNetResult = model.getList();
    }

    /** True when a login token is stored. */
    public boolean checkLogin() {
        return !mSharedPreferences.getString("curToken", "").isEmpty();
    }

    /** Keeps the content for the next openShare. */
    public void setShare(String title, String description, UMImage image, String url) {
        shareAction = new ShareAction(this).withTitle(title).withText(description).withMedia(image).withTargetUrl(url);
    }

    public void openShare() {
        if (shareAction != null) {
            shareAction.open();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        umShareAPI.onActivityResult(requestCode, resultCode, data);
    }
}
