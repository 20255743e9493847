/*
 * A tab holder whose root view is itself the TextView label. The constructor fixes the label's
 * height from the caller. setItemEffect switches between the plain style (mode 0) and the selected
 * style (mode 1).
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;

public class NewsHeaderItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTv;
    public NewsHeaderItemViewHolder(View itemView, int height) {
        super(itemView);
        // The root view must be a TextView, or this cast throws ClassCastException.
        mTv = (TextView) itemView;
        // The layout params are edited in place; they exist because the adapter inflates the row
        // with its parent.
        mTv.getLayoutParams().height = height;
    }

    public static NewsHeaderItemViewHolder newInstance(View parent,int height) {
        return new NewsHeaderItemViewHolder(parent,height);
    }

    public void setItemName(String text) {
        mTv.setText(text);
    }

    /**
     * Modes other than 0 and 1 leave the current colour and background unchanged.
     */
    public void setItemEffect(int mode) {
        if (mode==0) {
            mTv.setTextColor(Color.BLACK);
            mTv.setBackgroundResource(R.drawable.newslist_button_effect);
        }else if (mode==1) {
            mTv.setTextColor(Color.parseColor("#42bd56"));
            mTv.setBackgroundResource(R.drawable.newslist_button_effect_selected);
        }

    }
}
