/*
 * Binds ViewPagerActivityEx's title and pager fields to their views and routes clicks on the back
 * view to its onClick. The back view itself is not kept in a field. reset nulls only the two
 * fields. findRequiredView throws if an id is missing from the layout, and the string names the
 * field in that error.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sj33333.enterprises.nanzhuang.R;

public class ViewPagerActivityEx$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ViewPagerActivityEx target, Object source) {
    target.mTitle = (TextView) finder.findRequiredView(source, R.id.viewpager_title, "field 'mTitle'");
    target.mViewPager = (ViewPager) finder.findRequiredView(source, R.id.viewpager_page, "field 'mViewPager'");
    finder.findRequiredView(source, R.id.viewpager_back, "method 'onClick'").setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick();
        }
      });
  }

  public static void reset(ViewPagerActivityEx target) {
    target.mTitle = null;
    target.mViewPager = null;
  }
}
