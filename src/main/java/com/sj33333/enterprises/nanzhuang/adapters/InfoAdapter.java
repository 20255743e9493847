/*
 * A list adapter over a JSONArray of category objects; each row shows the entry's "cat_name" text
 * and its "cover" image. Rows are inflated once and reused: a Holder kept in the view's tag caches
 * the two child views. Bad or missing JSON is logged rather than thrown, so a row can come back
 * with whatever it showed before.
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
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class InfoAdapter extends BaseAdapter {
    private Context mContext;
    private ViewUtils mViewUtils;
    private JSONArray mData;
    public InfoAdapter(Context context, JSONArray data) {
        mContext = context;
        mData = data;
        mViewUtils = new ViewUtils(mContext);
    }
    @Override
    public int getCount() {
        // The row count is the array length, read live on each call, so the adapter reflects
        // changes to the same JSONArray.
        return mData.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // JSONArray.get throws JSONException for an index outside the array; that case falls
            // through to return null.
            return mData.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        View view = null;
        // A new view is inflated only when nothing is recycled; the Holder in the tag lets reused
        // rows skip findViewById.
        if (convertView == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_info,parent,false);
            holder.tvList = (TextView) view.findViewById(R.id.tv_item_info);
            holder.ivList = (ImageView) view.findViewById(R.id.iv_item_info);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        //设置基本数据
        try {
            // getJSONObject throws if the entry is not an object and getString throws if "cover"
            // is absent. Either jumps to the catch and skips the image step.
            holder.tvList.setText(mData.getJSONObject(position).get("cat_name").toString());
            // An empty cover string skips the image load and clears a recycled row's image.
            if (!mData.getJSONObject(position).getString("cover").equals("")) {
                Glide.with(mContext).load(mData.getJSONObject(position).getString("cover")).thumbnail(0.6f).into(holder.ivList);
            } else {
                Glide.with(mContext).clear(holder.ivList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    public class Holder {
        public TextView tvList;
        public ImageView ivList;
    }
}
