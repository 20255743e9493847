/*
 * Serves a fixed list of prebuilt ImageViews to an AdapterView. getView returns the stored view
 * for each position and ignores convertView, so no row is recycled.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class ReplyPicsAdapter extends BaseAdapter {
    private List<ImageView> mListIv;

    public ReplyPicsAdapter(List<ImageView> listIv) {
        mListIv = listIv;
    }

    @Override
    public int getCount() {
        return mListIv.size();
    }

    @Override
    public Object getItem(int position) {
        return mListIv.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mListIv.get(position);
    }
}
