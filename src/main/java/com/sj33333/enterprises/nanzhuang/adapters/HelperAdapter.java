/*
 * Pages through a fixed list of views that are already built, inside a ViewPager, and uses each
 * view itself as its page key.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HelperAdapter extends PagerAdapter {
    private List<View> mViews;

    public HelperAdapter(List<View> views) {
        this.mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The view must not have a parent yet, because ViewGroup.addView rejects a child that is
        // already attached.
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    /**
     * Removes the view that was handed back as the key. The container is cast to ViewPager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all pages,
        // so changes to the view list show up.
        return POSITION_NONE;
    }
}
