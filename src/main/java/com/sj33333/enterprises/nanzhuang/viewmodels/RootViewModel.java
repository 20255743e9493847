package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sj33333.enterprises.nanzhuang.views.UltraPullToRefreshParts.PtrFrameLayout;

import java.util.List;
import java.util.Map;

/**
 * Base of the view models: each inflates its layout with setView, then binds it in customViews, and
 * shows replies through updateViewByData.
 */
public class RootViewModel {
    protected View mView;
    protected PtrFrameLayout mPtrFrameLayout;

    protected void setView(Context context, int layoutResId) {
        mView = LayoutInflater.from(context).inflate(layoutResId, null);
    }

    public View getView() {
        return mView;
    }

    protected View findViewById(int id) {
        return mView.findViewById(id);
    }

    protected void customViews() {
    }

    public void updateViewByData(List<Map<String, Object>> data) {
    }
}
