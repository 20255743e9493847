/*
 * Binds SwitchAreaActivity's eight view fields to views in its layout and routes clicks on three
 * of them to the activity's onClick. inject looks up each id through the Finder on the given
 * source and casts the view to the field's type. For the back button, the search icon and the
 * confirm button, it also attaches a listener that forwards the clicked view. reset sets the same
 * eight fields back to null.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.views.WheelView;

public class SwitchAreaActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SwitchAreaActivity target, Object source) {
        View view;
        // The description string names the field and method for the error findRequiredView raises
        // when the id is absent from the layout.
        view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
        target.btnBack = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        // All three listeners call the same onClick, which switches on the view id
                        // to decide what to do.
                        target.onClick(p0);
                    }
                });
        // Views bound without a method get no listener; only the cast to the field's type is
        // applied.
        target.etSearch = (EditText) finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
        view = finder.findRequiredView(source, R.id.iv_search_bg, "field 'ivSearchBg' and method 'onClick'");
        target.ivSearchBg = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        target.textView = (TextView) finder.findRequiredView(source, R.id.tv_location_name, "field 'textView'");
        target.wheelView1 = (WheelView) finder.findRequiredView(source, R.id.main_wv1, "field 'wheelView1'");
        target.wheelView2 = (WheelView) finder.findRequiredView(source, R.id.main_wv2, "field 'wheelView2'");
        target.wheelView3 = (WheelView) finder.findRequiredView(source, R.id.main_wv3, "field 'wheelView3'");
        view = finder.findRequiredView(source, R.id.btn_confirm_area, "field 'btnConfirmArea' and method 'onClick'");
        target.btnConfirmArea = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
    }

    /**
     * Clears only the field references; the click listeners set in inject stay attached to the
     * views.
     */
    public static void reset(SwitchAreaActivity target) {
        target.btnBack = null;
        target.etSearch = null;
        target.ivSearchBg = null;
        target.textView = null;
        target.wheelView1 = null;
        target.wheelView2 = null;
        target.wheelView3 = null;
        target.btnConfirmArea = null;
    }
}
