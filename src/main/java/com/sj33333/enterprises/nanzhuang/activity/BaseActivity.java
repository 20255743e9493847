/*
 * Base for AppCompat screens that also act as their own click listener. onCreate sets the layout
 * from getLayoutResID, then calls initView, initData and initListener in that order, so subclasses
 * find their views before loading data and binding listeners. It also keeps a Context reference,
 * an RxPermissions helper, and a share action that setShare builds and openShare opens.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;

/**
 * Base of the AppCompat screens: sets the layout, then calls initView, initData and initListener.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected Context context;
    protected RxPermissions rxPermissions;
    private ShareAction shareAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Created before the subclass hooks run, so they can request permissions.
        rxPermissions = new RxPermissions(this);
        setContentView(getLayoutResID());
        initView();
        initData();
        initListener();
    }

    public abstract int getLayoutResID();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        return (T) findViewById(id);
    }

    /** Keeps the content for the next openShare. */
    public void setShare(String title, String description, UMImage image, String url) {
        shareAction = new ShareAction(this).withTitle(title).withText(description).withMedia(image).withTargetUrl(url);
    }

    public void openShare() {
        // Does nothing until setShare has been called.
        if (shareAction != null) {
            shareAction.open();
        }
    }
}
