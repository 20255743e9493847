/*
 * Supplies ViewPager pages that each show one picture in a zoomable PhotoView loaded by Glide. The
 * flag decides whether each string is passed to Glide as is or first wrapped as a local File path.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.views.photoview.PhotoView;

import java.io.File;
import java.util.List;

public class PicPreviewAdapter extends PagerAdapter {
    private List<String> mPics;
    private Context mContext;
    private boolean mIsSimple = false;

    public PicPreviewAdapter(Context context, List<String> data, boolean isSimple) {
        mPics = data;
        mIsSimple = isSimple;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mPics.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough here.
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView pv = new PhotoView(mContext);
        // setPadding takes pixels, so this is 10 px on each side whatever the screen density.
        pv.setPadding(10, 0, 10, 0);
        if (mIsSimple) {
            Glide.with(mContext).load(mPics.get(position)).apply(new RequestOptions().placeholder(R.drawable.default_error)).into(pv);
        } else {
            File path = new File(mPics.get(position));
            Glide.with(mContext).load(path).apply(new RequestOptions().placeholder(R.drawable.default_error)).into(pv);
        }
        container.addView(pv);
        return pv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE marks every page as stale, so notifyDataSetChanged makes the
        // pager destroy and rebuild all its pages.
        return POSITION_NONE;
    }
}
