/*
 * Holds the image and text views of one picture-set row and fills them in. newInstance finds the
 * views by id, and the setters bind the text and load images through Glide.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.sj33333.enterprises.nanzhuang.R;

public class PictureSetsHolder extends RecyclerView.ViewHolder {
    private ImageView mIv;
    private TextView mTv;
    private Context mContext;

    public PictureSetsHolder(View itemView,ImageView iv, TextView tv,Context cxt) {
        super(itemView);
        mIv=iv;
        mTv=tv;
        mContext=cxt;
    }

    public static PictureSetsHolder newInstance(View itemView,Context cxt) {
        // Both ids must exist in the inflated layout, or the fields stay null and the setters
        // throw.
        ImageView iv=(ImageView)itemView.findViewById(R.id.iv_item_pictures);
        TextView tv=(TextView)itemView.findViewById(R.id.tv_item_pictures);
        return new PictureSetsHolder(itemView,iv,tv,cxt);
    }

    public void setItemText(CharSequence text) {
        mTv.setText(text);
    }

    /**
     * Glide first shows a thumbnail at 60% of the target size, then decodes the full image at 500
     * by 500 pixels and cross-fades into it.
     */
    public void setItemImage(String url){
        Glide
            .with(mContext)
            .load(url)
            .thumbnail(.6f)
            .apply(new RequestOptions().override(500, 500))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(mIv);
    }

}
