/*
 * Supplies the splash screen's view by inflating activity_splash through setView in the
 * constructor, adding no listeners or further setup.
 */
package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.content.Context;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;

public class ViewModelSplash extends RootViewModel {

    private ViewUtils mViewUtils;
    private Context mContext;

    public ViewModelSplash(Context context){
        this.mContext=context;
        this.mViewUtils=new ViewUtils(this.mContext);
        this.setView(this.mContext, R.layout.activity_splash);
    }



}
