/*
 * Shows a dialog whose DatePicker is reduced to its year column, sized to 60% of the screen width.
 * The picker's change listener stores the chosen year in mYear. Pressing the OK text compares
 * mYear with the current year and then closes the dialog.
 */
package com.sj33333.enterprises.nanzhuang.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;

import java.util.Calendar;

/**
 * @Description: 选择年纪的对话框
 */

public class YearDialog extends Dialog {

    private Context mContext;
    private DatePicker mDatePicker;
    private TextView mTvOk;
    private ViewUtils mViewUtils;
    /**
     * Starts at the current year, the same year the picker is initialised to. Pressing OK without
     * touching the picker therefore compares equal years.
     */
    private int mYear = Calendar.getInstance().get(Calendar.YEAR);

    public YearDialog(Context context) {
        super(context);
        mContext = context;

        mViewUtils = new ViewUtils(context);
    }

    public YearDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;

        mViewUtils = new ViewUtils(context);
    }

    protected YearDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;

        mViewUtils = new ViewUtils(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.dialog_year);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_dialog_year);
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        // Same sizing rule as the other dialogs: 60% of the screen width in pixels, truncated.
        layoutParams.width = (int) (mViewUtils.SCREEN_WIDTH_PIXELS*0.6);
        linearLayout.setLayoutParams(layoutParams);
        // The hiding below reaches into the picker's internal child views two ViewGroups deep
        // rather than using a public API.
        mDatePicker = (DatePicker) findViewById(R.id.dp_year);
        // Hide the month and day spinners so only the year can be picked
        ((ViewGroup)((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
        ((ViewGroup)((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        // Preselects the current year. The month argument 1 means February because DatePicker
        // months are zero-based, but only the year column stays visible.
        mDatePicker.init(Calendar.getInstance().get(Calendar.YEAR), 1, 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                // mYear changes only when the user moves the picker; until then it holds the
                // preselected year.
                mYear = year;
            }
        });
        mTvOk = (TextView)findViewById(R.id.tv_year_ok);
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current year is read again at click time instead of reusing the value
                // captured at construction.
                int nowYear = Calendar.getInstance().get(Calendar.YEAR);
                // Only a year not after the current one enters the branch. Picking a year 30 below
                // the current one gives difYear 30, while a future year skips it.
                if (nowYear - mYear >=0) {
                    int difYear = nowYear - mYear;
                }
                // The dialog closes on every OK press, whether or not the branch ran.
                dismiss();
            }
        });
        super.onCreate(savedInstanceState);
    }
}
