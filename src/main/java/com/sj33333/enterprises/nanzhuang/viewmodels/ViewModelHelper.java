/*
 * Renders a titled, swipeable set of shortcut grids. The first data map supplies the header text
 * and a JSONArray under "item_list", which updateViewByData cuts into three-column GridView pages
 * of up to six items held in mViews. A HelperAdapter over mViews feeds the pager, and a row of
 * dots in mViewGroup, one per page, is kept in step by a page-change listener calling
 * setImageBackground. customViews must run before updateViewByData, since it looks up the pager,
 * the header and the dot row.
 */
package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.HomeActivity;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.adapters.HelperAdapter;
import com.sj33333.enterprises.nanzhuang.adapters.HelperGridViewAdapter;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.WrapContentHeightViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewModelHelper extends RootViewModel {
    private WrapContentHeightViewPager mViewPager;
    private Context mContext;
    private List<View> mViews = new ArrayList<>();
    private HelperAdapter mHelperAdapter;
    private TextView mTvHeader;
    private int mItemCount = 0;
    private JSONArray mJSONArray;
    private LinearLayout mViewGroup;
    /**
     * Indicator dots matched by index to the pages in mViews; they are rebuilt on each update.
     */
    private ImageView[] tips;

    public ViewModelHelper(Context context) {
        mContext = context;

        // Inflation through setView comes first so that customViews can find the child views.
        setView(mContext, R.layout.activity_home_helper);
        customViews();
    }

    @Override
    protected void customViews() {
        mViewPager = (WrapContentHeightViewPager) findViewById(R.id.vp_helper);
        mTvHeader = (TextView) findViewById(R.id.tv_header);
        mViewGroup = (LinearLayout) findViewById(R.id.helper_viewGroup);

    }

    @Override
    public void updateViewByData(List<Map<String, Object>> dataList) {
        // Requires a non-empty list; an empty first map returns early and leaves the earlier pages
        // and dots in place.
        if (dataList.get(0).size() <= 0) {
            return;
        } else {
            mTvHeader.setText(dataList.get(0).get("name").toString());
        }
        mViews.clear();
        // A missing key gives null here, which leads to no pages and no dots.
        mJSONArray = (JSONArray) dataList.get(0).get("item_list");
        List<JSONObject> list = new ArrayList<>();
        if (mJSONArray != null) {
            // Split items into pages of six; the remainder page is created early and filled by later iterations
            for (int i = 0; i < mJSONArray.length(); i++) {
                try {
                    // A failed read skips that item, but its index still counts toward the split,
                    // so that page ends up one item short.
                    list.add(mJSONArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Traces: 5 items build one page at i = 4. 12 items build pages at i = 5 and i =
                // 11. 8 items build a full page at i = 5 and, right away, a second page on the
                // fresh list, which items 6 and 7 then fill.
                if (mJSONArray.length() <= 6 && i == mJSONArray.length() - 1) {
                    makeGridView(list);
                } else {
                    if ((i + 1) % 6 == 0) {
                        Log.e("texts", "is 6");
                        makeGridView(list);
                        list = new ArrayList<>();
                    }
                    if ((i + 1) % 6 == 0 && (mJSONArray.length() - (i + 1) < 6) && (mJSONArray.length() - (i + 1) > 0)) {
                        makeGridView(list);
                    }
                }
            }
        }

        // One dot per page, with the first focused to match the pager's starting page; the old
        // dots go first.
        mViewGroup.removeAllViews();
        tips = new ImageView[mViews.size()];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(mContext);
            // These 8x8 params are replaced by the wrap-content ones passed to addView below.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(8, 8));
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            mViewGroup.addView(imageView, layoutParams);

        }
        // A new adapter is set on every update, so the pager shows the rebuilt page list.
        mHelperAdapter = new HelperAdapter(mViews);
        mViewPager.setAdapter(mHelperAdapter);
        // Keeps the focused dot on the selected page, in place of the last update's listener.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setImageBackground(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Creates one page over the given list and appends it to mViews, so pages keep the order in
     * which they were made.
     */
    private void makeGridView(final List<JSONObject> list) {
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(3);
        gridView.setAdapter(new HelperGridViewAdapter(mContext, list));
        gridView.setPadding(36, 30, 36, 30);
        gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        gridView.setGravity(Gravity.CENTER);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String value = list.get(position).getString("value");
                    // Four exact titles send statistics codes "1" to "4" to the host, which must
                    // then be a HomeActivity.
                    if (list.get(position).getString("title").equals("公交查询")) {
                        ((HomeActivity) mContext).sendStatistics("1");
                    } else if (list.get(position).getString("title").equals("违章查询")) {
                        ((HomeActivity) mContext).sendStatistics("2");
                    } else if (list.get(position).getString("title").equals("港澳签证")) {
                        ((HomeActivity) mContext).sendStatistics("3");
                    } else if (list.get(position).getString("title").equals("签证查询")) {
                        ((HomeActivity) mContext).sendStatistics("4");
                    }
                    // A non-empty value only shows a toast; a missing key throws a JSONException,
                    // which is caught below and skips the rest.
                    if (!value.equals("")) {
                        SJExApi.toast(mContext, "NewsDetailActivity");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mViews.add(gridView);
    }

    private void setImageBackground(int selectItems) {
        // Marks only the dot at the selected index as focused; with no dots, nothing happens.
        if (0 < tips.length) {
            for (int i = 0; i < tips.length; i++) {
                if (i == selectItems) {
                    tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
                } else {
                    tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
            }
        }
    }
}
