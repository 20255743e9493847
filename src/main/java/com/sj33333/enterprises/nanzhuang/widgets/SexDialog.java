/*
 * Shows a dialog built from the dialog_sex layout, with one tappable row for each of the two
 * choices, sized to 60% of the screen width. Every constructor stores the context and builds a
 * ViewUtils. onCreate later reads the screen width from that ViewUtils when the dialog is first
 * created.
 */
package com.sj33333.enterprises.nanzhuang.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;

/**
 * @Description: 性别选择的对话框
 */

public class SexDialog extends Dialog {
    private Context mContext;
    private int sex = 1;
    private ViewUtils mViewUtils;
    /**
     * Each constructor must create mViewUtils, because onCreate dereferences it when sizing the
     * dialog.
     */
    public SexDialog(Context context) {
        super(context);
        mContext = context;
        mViewUtils = new ViewUtils(mContext);
    }

    public SexDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        mViewUtils = new ViewUtils(mContext);
    }

    protected SexDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        mViewUtils = new ViewUtils(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.dialog_sex);
        // findViewById only finds this view after setContentView has inflated the layout on the
        // line above.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_dialog_sex);
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        // The width is truncated to an int. For example, a 1080 px wide screen gives 1080 * 0.6 =
        // 648 px.
        layoutParams.width = (int) (mViewUtils.SCREEN_WIDTH_PIXELS*0.6);
        linearLayout.setLayoutParams(layoutParams);
        // The man and woman rows are separate clickable LinearLayouts from the same layout.
        LinearLayout ll_man = (LinearLayout)findViewById(R.id.ll_man);
        ll_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        LinearLayout ll_women = (LinearLayout)findViewById(R.id.ll_women);
        ll_women.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The base class onCreate runs only after the content and listeners are set up.
        super.onCreate(savedInstanceState);

    }
}
