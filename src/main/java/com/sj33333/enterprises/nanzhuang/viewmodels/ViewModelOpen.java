/*
 * Shows two cover images taken from the first map's "item_list" JSON array and opens MainActivity
 * for whichever one is tapped. updateViewByData loads entries 0 and 1 with Glide and hooks each
 * image to clickitem with its index; clickitem reads that entry again to fill the intent.
 */
package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sj33333.enterprises.nanzhuang.MainActivity;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ViewModelOpen extends RootViewModel {

    private Context mContext;
    private ImageView mIv1, mIv2;
    private ViewUtils mViewUtils;

    public ViewModelOpen(Context context) {
        mContext = context;
        setView(mContext, R.layout.activity_home_open);
        mViewUtils = new ViewUtils(mContext);
        customViews();
    }

    @Override
    protected void customViews() {
        mIv1 = (ImageView) getView().findViewById(R.id.iv_open_1);
        mIv2 = (ImageView) getView().findViewById(R.id.iv_open_2);
    }

    @Override
    public void updateViewByData(final List<Map<String, Object>> data) {
        // data must hold at least one map, and an empty first map skips all work. item_list needs
        // entries 0 and 1; otherwise the JSONException from getJSONObject(1) is caught after the
        // first image and its listener are already set.
        if (data.get(0).size() > 0) {
            try {
                Glide.with(mContext)
                        .load(((JSONArray) data.get(0).get("item_list")).getJSONObject(0).getString("cover"))
                        .into(mIv1);
                mIv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickitem(data, 0);
                    }
                });
                Glide.with(mContext)
                        .load(((JSONArray) data.get(0).get("item_list")).getJSONObject(1).getString("cover"))
                        .into(mIv2);
                mIv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickitem(data, 1);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void clickitem(List<Map<String, Object>> data, int index) {
        Intent intent = new Intent(mContext, MainActivity.class);
        try {
            // The entry's "pid" and "cat_name" go out as the "pid" and "title" extras. If either
            // read fails, the exception is printed and the activity still starts with whatever
            // extras were set.
            intent.putExtra("pid", ((JSONArray) data.get(0).get("item_list")).getJSONObject(index).getString("pid"));
            intent.putExtra("title", ((JSONArray) data.get(0).get("item_list")).getJSONObject(index).getString("cat_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mContext.startActivity(intent);
    }
}
