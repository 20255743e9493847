/*
 * Shows one row per JSON message entry: an avatar loaded by Glide from its URL, a status marker, a
 * title, a formatted time and a sender:content line. Every value is read by key from the JSONArray
 * at bind time. The array is kept by reference, so edits to it appear after the adapter is
 * refreshed.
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
import com.sj33333.enterprises.nanzhuang.views.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;

public class ESPTalkAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;

    public ESPTalkAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the member adapter, this returns null when the entry is not a JSONObject.
        try {
            return jsonArray.getJSONObject(position);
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
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_esp_talk, parent, false);

            holder.imageViewAvatar = (ImageView) convertView.findViewById(R.id.iv_esp_talk_avatar);
            holder.imageViewStatus = (CircleImageView) convertView.findViewById(R.id.iv_esp_talk_status);
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.tv_esp_talk_title);
            holder.textViewTime = (TextView) convertView.findViewById(R.id.tv_esp_talk_time);
            holder.textViewContent = (TextView) convertView.findViewById(R.id.tv_esp_talk_content);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        try {
            // Each field re-reads the entry at this position. A missing key throws before the
            // later views are set, so they keep values from a recycled row.
            Glide.with(context).load(jsonArray.getJSONObject(position).getString("avatar")).into(holder.imageViewAvatar);
            // Only status "2" shows the marker. Any other value, for example "1", hides it with
            // GONE and frees its space.
            if (jsonArray.getJSONObject(position).getString("status").equals("2")) {
                holder.imageViewStatus.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewStatus.setVisibility(View.GONE);
            }
            holder.textViewTitle.setText(jsonArray.getJSONObject(position).getString("title"));
            holder.textViewTime.setText(jsonArray.getJSONObject(position).getString("create_time_format"));
            // Joins sender and content with a colon, so sender "A" and content "hi" give "A:hi".
            holder.textViewContent.setText(jsonArray.getJSONObject(position).getString("sender") + ":" + jsonArray.getJSONObject(position).getString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the row's views and is stored as the view tag so recycled rows skip findViewById.
     */
    public class Holder {
        public ImageView imageViewAvatar;
        public CircleImageView imageViewStatus;
        public TextView textViewTitle, textViewTime, textViewContent;
    }
}
