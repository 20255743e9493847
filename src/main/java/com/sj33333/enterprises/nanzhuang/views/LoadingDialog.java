package com.sj33333.enterprises.nanzhuang.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while something downloads; it cannot be cancelled by a touch outside.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
        setCanceledOnTouchOutside(false);
    }
}
