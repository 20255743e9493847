/*
 * Shows a full-screen image gallery. onResume rebuilds the pager from the JSON in the "json"
 * intent extra, shows each image URL as a zoomable PhotoView loaded by Glide, and jumps to a
 * starting page. The inner adapter reads the activity's images list directly, so that list must be
 * filled before notifyDataSetChanged is called. onCreate only binds views and sets the logger tag.
 * All pager setup sits in onResume, so it is redone each time the screen comes back to the
 * foreground.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewPagerActivityEx extends BaseExtensibleActivity {
    @InjectView(R.id.viewpager_title)
    TextView mTitle;
    @InjectView(R.id.viewpager_page)
    ViewPager mViewPager;
    private WebViewPagerAdapter adapter;
    private ArrayList<String> images = new ArrayList<>();
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        ButterKnife.inject(this);
        Logger.init(this.getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the list and making a new adapter keeps a repeated onResume from appending
        // duplicates to the images already shown.
        images.clear();
        adapter = new WebViewPagerAdapter();
        mViewPager.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent.getStringExtra("title") != null) {
            mTitle.setText(intent.getStringExtra("title"));
        }
        if (intent.getStringExtra("json") != null) {
            Logger.i(intent.getStringExtra("json"));
            String json = intent.getStringExtra("json");
            Gson gson = new Gson();
            // In an untyped Map, Gson turns JSON numbers into Double and arrays of objects into
            // lists of maps. The casts below rely on both.
            Map<String, Object> map = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
            List<Map<String, String>> photos = null;
            if (map != null) {
                try {
                    // The photo array may come under "photo_list" or "photos". The first wins when
                    // both exist, and if neither exists no images are added. Each entry's "image"
                    // value is added as it is, so an entry without that key adds null.
                    if (map.get("photo_list") != null) {
                        photos = (ArrayList<Map<String, String>>) map.get("photo_list");
                    } else if (map.get("photos") != null) {
                        photos = (ArrayList<Map<String, String>>) map.get("photos");
                    }
                    if (photos != null) {
                        for (Map<String, String> photo : photos) {
                            String imageUrl = photo.get("image");
                            images.add(imageUrl);
                        }
                        adapter.notifyDataSetChanged();
                        if (map.get("position") != null) {
                            try {
                                // Gson yields the position as a Double, so it is unboxed and then
                                // truncated: 2.0 becomes page 2. A value that is not a number
                                // falls back to page 0. setCurrentItem clamps the value to the
                                // adapter's range.
                                position = (int) (double) (Double) map.get("position");
                            } catch (Exception e) {
                                e.printStackTrace();
                                position = 0;
                            }
                            mViewPager.setCurrentItem(position);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @OnClick(R.id.viewpager_back)
    public void onClick() {
        finishActivity();
    }

    /**
     * Builds one PhotoView per page and keeps no state of its own; both the page count and the
     * URLs come straight from images.
     */
    public class WebViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(mContext);
            photoView.enable();
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // A color placeholder fills the page until Glide delivers the image.
            Glide.with(mContext)
                    .load(images.get(position))
                    .apply(new RequestOptions().placeholder(R.color.sj_000000))
                    .into(photoView);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself as the key, so removal and
            // isViewFromObject work on that view directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
