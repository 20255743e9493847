/*
 * Turns the image array of one picture set into RecyclerView rows, each showing a description and
 * an image, with each row's height set to half the screen width. PictureSetsHolder builds the row
 * views and does the text binding and Glide loading. An optional listener receives clicks and long
 * clicks with the row position, but it takes effect only if it is set before rows are bound.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the JSONArray stored under "images" in mPictureSet. Each entry needs "image_description"
 * and "image" keys.
 */
public class PictureSetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Null until setOnItemClickLitener is called, and rows bound while it is null get no click
     * handlers.
     */
    private OnItemClickLitener mOnItemClickLitener;
    private Map<String, Object> mPictureSet;
    private ViewUtils mViewUtils;
    public PictureSetsAdapter(Context context, Map<String, Object> pictureSet) {
        this.mContext = context;
        this.mViewUtils = new ViewUtils(this.mContext);
        this.mPictureSet = pictureSet;
    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_picturesets, parent, false);
        // The params are non-null because the row was inflated against the parent.
        ViewGroup.LayoutParams layPm = view.getLayoutParams();
        // Height is half the screen width in pixels, truncated, so a screen 1080 px wide gives
        // rows 540 px high.
        layPm.height = (int)(mViewUtils.SCREEN_WIDTH_PIXELS*.5);
        view.setLayoutParams(layPm);
        return PictureSetsHolder.newInstance(view,mContext);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final PictureSetsHolder holder = (PictureSetsHolder) viewHolder;

        try {
            // A missing key makes getString throw. The error is only printed, any later step is
            // skipped, and a recycled row keeps its earlier content.
            holder.setItemText(((JSONObject)((JSONArray)mPictureSet.get("images")).get(position)).getString("image_description"));
            holder.setItemImage(((JSONObject)((JSONArray)mPictureSet.get("images")).get(position)).getString("image"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (null != mOnItemClickLitener) {
            // The position is fixed at bind time, so if items move without a rebind the callback
            // still gets the old position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(holder.itemView, position);
                    Log.i("itemclick",String.valueOf(position));
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickLitener.onItemLongClick(holder.itemView, position);
                    Log.i("itemlongclick",String.valueOf(position));
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        Log.e("picset size", " "+ ((JSONArray)mPictureSet.get("images")).length());
        // mPictureSet must hold a JSONArray under "images", otherwise the cast or the length call
        // fails.
        return((JSONArray)mPictureSet.get("images")).length();
    }



    public interface OnItemClickLitener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener){
        this.mOnItemClickLitener = onItemClickLitener;
    }

}
