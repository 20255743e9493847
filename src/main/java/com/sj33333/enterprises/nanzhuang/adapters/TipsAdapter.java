/*
 * Pages through a fixed list of prebuilt views. Each page's view is itself the key object: it is
 * added to the container when instantiated and removed when destroyed, so isViewFromObject is a
 * plain identity check.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TipsAdapter extends PagerAdapter {
	private List<View> mViews;

	public TipsAdapter(List<View> list) {
		mViews = list;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

}
