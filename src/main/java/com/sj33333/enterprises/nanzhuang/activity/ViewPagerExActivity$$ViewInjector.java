/*
 * Binds ViewPagerExActivity's back, title and pager fields to their views and sends back-button
 * clicks to its onClick. The back view is both stored in a field and given the listener, which is
 * why its lookup description names a field and a method. reset clears all three fields.
 * findRequiredView throws if any id is missing.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sj33333.enterprises.nanzhuang.R;

public class ViewPagerExActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ViewPagerExActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager_back, "field 'viewpagerBack' and method 'onClick'");
    target.viewpagerBack = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick();
        }
      });
    target.viewpagerTitle = (TextView) finder.findRequiredView(source, R.id.viewpager_title, "field 'viewpagerTitle'");
    target.mViewPager = (ViewPager) finder.findRequiredView(source, R.id.viewpager_page, "field 'mViewPager'");
  }

  public static void reset(ViewPagerExActivity target) {
    target.viewpagerBack = null;
    target.viewpagerTitle = null;
    target.mViewPager = null;
  }
}
