/*
 * Fills a grid with JSON items, each showing a cover image loaded by Glide and a title. The
 * constructor replaces the initial empty list with the caller's list, which the adapter reads by
 * reference on each bind.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sj33333.enterprises.nanzhuang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<JSONObject> mList = new ArrayList<>();

    public HelperGridViewAdapter(Context context, List<JSONObject> list) {
        // Keeps the caller's list itself, so later edits to it show after a refresh.
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_helper, parent, false);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_item_helper);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_item_helper);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        try {
            // An empty cover string skips the Glide call. A missing cover or title key throws and
            // is only logged.
            if (!mList.get(position).getString("cover").equals("")) {
                // thumbnail(0.6f) first shows a copy at 60% of full size while the full image
                // loads.
                Glide.with(mContext).load(mList.get(position).getString("cover")).thumbnail(0.6f).into(holder.iv);
            }
            holder.tv.setText(mList.get(position).getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the cell's image and title views and is stored as the view tag for recycling.
     */
    public class Holder {
        public ImageView iv;
        public TextView tv;
    }
}
