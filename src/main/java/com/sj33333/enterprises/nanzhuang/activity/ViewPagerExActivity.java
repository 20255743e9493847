/*
 * Shows an image gallery that is set up once in onCreate. When a "json" extra is present, it logs
 * that extra but parses the fixed TestBean.json string. It reads that string's "photos" list of
 * image URLs into a pager of zoomable PhotoViews and moves to the page given in "position". Images
 * load through Glide without a placeholder. The back button calls finishAffinity, so it closes
 * more than this screen.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.app.Activity;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.bean.TestBean;

import java.util.ArrayList;
import java.util.Map;

public class ViewPagerExActivity extends Activity {
    @InjectView(R.id.viewpager_back)
    TextView viewpagerBack;
    @InjectView(R.id.viewpager_title)
    TextView viewpagerTitle;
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

        // The adapter is attached while images is still empty, so it first reports zero pages; the
        // notifyDataSetChanged call below makes it pick up the parsed URLs.
        images.clear();
        adapter = new WebViewPagerAdapter();
        mViewPager.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent.getStringExtra("title") != null) {
            viewpagerTitle.setText(intent.getStringExtra("title"));
        }
        if (intent.getStringExtra("json") != null) {
            Logger.i(intent.getStringExtra("json"));
            String json = TestBean.json;
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
            try {
                // Only the "photos" key is read. If map is null or the key is absent, the loop
                // throws a NullPointerException, which the catch swallows, leaving the gallery
                // empty.
                for (Map<String, String> photo : (ArrayList<Map<String, String>>) map.get("photos")) {
                    String imageUrl = photo.get("image");
                    images.add(imageUrl);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (map != null) {
                if (map.get("position") != null) {
                    try {
                        // Number covers the Double that Gson produces, so 3.0 becomes page 3. Any
                        // other type falls back to page 0.
                        position = ((Number) map.get("position")).intValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                        position = 0;
                    }
                    mViewPager.setCurrentItem(position);
                }
            }
        }
    }

    @OnClick(R.id.viewpager_back)
    public void onClick() {
        // finishAffinity finishes this activity and every activity below it in the current task
        // that shares its affinity.
        this.finishAffinity();
    }


    /**
     * Each page is a view that serves as its own key, and images supplies both the page count and
     * the URLs.
     */
    class WebViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(ViewPagerExActivity.this);
            photoView.enable();
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(ViewPagerExActivity.this)
                    .load(images.get(position))
                    .into(photoView);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
