/*
 * Wraps an already inflated view as a RootViewModel root and looks up no child views.
 */
package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.view.View;

public class ViewModelHeader extends RootViewModel {

    public ViewModelHeader(View view) {
        mView = view;
        customViews();
    }

    @Override
    protected void customViews() {

    }
}
