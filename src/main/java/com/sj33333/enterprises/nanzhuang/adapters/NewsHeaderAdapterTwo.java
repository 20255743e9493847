/*
 * A list adapter for category tabs that owns its own data list. The list is filled through
 * onlyAddAll, which appends, or clearAndAddAll, which replaces; both refresh the view. Each row is
 * a text label sized to 4.8% of the screen height and labelled with the map's "cat_name".
 * clickTemp marks one selected index: setSeclection stores it and redraws so that row gets green
 * text and the selected background, and every other row gets black text and the plain background.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsHeaderAdapterTwo extends BaseAdapter {
    private Context mContext;
    private ViewUtils mViewUtils;
    /**
     * The adapter keeps its own list and copies entries into it, so the caller's list object is
     * not held. The maps themselves are shared.
     */
    private List<Map<String,Object>> mData = new ArrayList<>();
    /**
     * -1 matches no row, so nothing is highlighted at first.
     */
    private int clickTemp=-1;
    public NewsHeaderAdapterTwo(Context context) {
        mContext = context;
        mViewUtils = new ViewUtils(mContext);
    }

    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public void setSeclection(int position) {
        clickTemp = position;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_news_header_two,parent,false);
            holder.mTv = (TextView) view.findViewById(R.id.tv_news_header_two);
            ViewGroup.LayoutParams params = holder.mTv.getLayoutParams();
            // The height is set only when a row is first inflated; recycled rows keep it. The
            // params object is edited in place, so no setLayoutParams call follows.
            params.height = (int) (mViewUtils.SCREEN_HEIGHT_PIXELS*0.048);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        //设置基本数据
        holder.mTv.setText(mData.get(position).get("cat_name").toString());
        // Both branches set text colour and background, so a recycled row never keeps another
        // row's highlight.
        if (clickTemp == position) {
            holder.mTv.setTextColor(Color.parseColor("#42bd56"));
            holder.mTv.setBackgroundResource(R.drawable.newslist_button_effect_selected);
        }else {
            holder.mTv.setTextColor(Color.BLACK);
            holder.mTv.setBackgroundResource(R.drawable.newslist_button_effect);
        }

        return view;
    }

    public void onlyAddAll(List<Map<String,Object>> data) {
        // Appends without removing duplicates, then refreshes once.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void clearAndAddAll(List<Map<String,Object>> data) {
        // Clearing first and then reusing onlyAddAll replaces the data with a single refresh.
        mData.clear();
        onlyAddAll(data);
    }

    public class Holder {
        public TextView mTv;
    }
}
