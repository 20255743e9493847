/*
 * Binds a JSONArray of items to list rows: each row shows the item's "title" text and loads its
 * "cover" image with Glide. Rows are inflated once and then recycled, with a Holder kept in the
 * row's tag that caches its three child views. A row's height and its square image size are both
 * set to a tenth of the screen height when the row is first built.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class TestAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference from the constructor, so getCount and getView read the array's current
     * contents on each call.
     */
    private JSONArray mList;


    public TestAdapter(Context context, JSONArray list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.length();
    }

    /**
     * Returns the raw element, or null when get throws, for example for a position outside the
     * array.
     */
    @Override
    public Object getItem(int position) {
        try {
            return mList.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rootView = null;
        Holder holder = null;

        if (convertView == null) {
            holder = new Holder();
            rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_latest_item, parent, false);
            holder.tvList = (TextView) rootView.findViewById(R.id.tv_latest_item);
            holder.ivList = (ImageView) rootView.findViewById(R.id.iv_latest_item);
            holder.llitem = (LinearLayout) rootView.findViewById(R.id.ll_lateest_item_click);

            // Sizing runs only for newly inflated rows, and recycled rows keep it. With a screen
            // height of 1920 px the row is 192 px tall and the image is 192 x 192 px.
            ViewGroup.LayoutParams lp = holder.llitem.getLayoutParams();
            // The instance is not kept; only its constructor runs, before the static
            // SCREEN_HEIGHT_PIXELS is read.
            new ViewUtils(mContext);
            lp.height = (int) (ViewUtils.SCREEN_HEIGHT_PIXELS * 0.1);
            holder.llitem.setLayoutParams(lp);
            LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams((int) (ViewUtils.SCREEN_HEIGHT_PIXELS * .1),
                    (int) (ViewUtils.SCREEN_HEIGHT_PIXELS * .1));
            holder.ivList.setLayoutParams(ivparams);


            rootView.setTag(holder);
        } else {
            rootView = convertView;
            holder = (Holder) rootView.getTag();
        }

        // getString throws when "title" or "cover" is missing; the catch only logs it and the row
        // is still returned.
        try {
            holder.tvList.setText(mList.getJSONObject(position).getString("title"));
            // An empty "cover" skips loading and clears the image a recycled row still holds.
            if (!mList.getJSONObject(position).getString("cover").equals("")) {
                Glide.with(mContext).load(mList.getJSONObject(position).getString("cover")).thumbnail(.6f).into(holder.ivList);
            } else {
                Glide.with(mContext).clear(holder.ivList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootView;
    }

    public class Holder {
        public TextView tvList;

        public ImageView ivList;
        public LinearLayout llitem;
    }
}
