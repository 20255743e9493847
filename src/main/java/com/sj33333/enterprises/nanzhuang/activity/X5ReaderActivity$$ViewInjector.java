/*
 * Binds X5ReaderActivity's progress overlay, X5 WebView and title fields to their views, and sends
 * clicks on the close row to onClick without storing that row. reset nulls only the three fields.
 * findRequiredView throws if any of these ids is absent from the layout.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sj33333.enterprises.nanzhuang.R;
import com.tencent.smtt.sdk.WebView;

public class X5ReaderActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final X5ReaderActivity target, Object source) {
    target.mRlProgress = (RelativeLayout) finder.findRequiredView(source, R.id.rl_progress, "field 'mRlProgress'");
    target.mWvReader = (WebView) finder.findRequiredView(source, R.id.wv_reader, "field 'mWvReader'");
    target.mTvTitle = (TextView) finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    finder.findRequiredView(source, R.id.ll_close, "method 'onClick'").setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick();
        }
      });
  }

  public static void reset(X5ReaderActivity target) {
    target.mRlProgress = null;
    target.mWvReader = null;
    target.mTvTitle = null;
  }
}
