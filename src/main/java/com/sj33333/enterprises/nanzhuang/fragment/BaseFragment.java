/*
 * Fragments built on this base inflate their layout once per instance and reuse that view whenever
 * the view is asked for again. The context captured in onAttach backs the preference helpers. The
 * share helpers pass through to the hosting activity, which must be a BaseActivity for the cast to
 * hold.
 */
package com.sj33333.enterprises.nanzhuang.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sj33333.enterprises.nanzhuang.activity.BaseActivity;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.umeng.socialize.media.UMImage;

/**
 * Base of the main screen's pages: inflates the layout once, then calls initView, initData and initListener.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected Context context;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The init hooks run only on the first inflation, so data and listeners are set up once
        // per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResID(), container, false);
            initView();
            initData();
            initListener();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // A reused view may still sit in its old container; it is detached first because a view
        // that has a parent cannot be added to another.
        return rootView;
    }

    protected abstract int getLayoutResID();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    protected View find(int id) {
        // Valid only once onCreateView has inflated rootView; before that, rootView is null.
        return rootView.findViewById(id);
    }

    /** The stored text under key in "config", never null. */
    protected String getSP(String key) {
        return SJExApi.getSP(context, key);
    }

    protected void delete(String key) {
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    protected void setShare(String title, String description, UMImage image, String url) {
        ((BaseActivity) getActivity()).setShare(title, description, image, url);
    }

    protected void openShare() {
        ((BaseActivity) getActivity()).openShare();
    }
}
