/*
 * A tab holder over a LinearLayout container holding a label and an indicator image, all found by
 * id in newInstance. setItemEffect switches all three views between the plain look (mode 0: grey
 * text, hidden indicator, grey background) and the selected look (mode 1: green text, shown
 * indicator, pale background). Any other mode leaves the views as they are.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;

public class NewsHeaderItemViewHolderTwo extends RecyclerView.ViewHolder{
    private final LinearLayout mRl;
    private final TextView mTv;
    private final ImageView mIv;
    public NewsHeaderItemViewHolderTwo(View itemView, LinearLayout rl, TextView tv, ImageView iv, int height) {
        super(itemView);
        mRl = rl;
        mTv = tv;
        mIv = iv;
    }

    public static NewsHeaderItemViewHolderTwo newInstance(View parent,int height) {
        // findViewById returns null if an id is absent from the layout, and setItemEffect would
        // then fail on that view.
        LinearLayout rl = (LinearLayout) parent.findViewById(R.id.rl_newsheader_three);
        TextView tv = (TextView) parent.findViewById(R.id.tv_newsheader_three);
        ImageView iv = (ImageView) parent.findViewById(R.id.iv_newsheader_three);
        return new NewsHeaderItemViewHolderTwo(parent,rl,tv,iv,height);
    }

    public void setItemName(String text) {
        mTv.setText(text);
    }

    public void setItemEffect(int mode) {
        if (mode==0) {
            mTv.setTextColor(Color.parseColor("#888888"));
            // INVISIBLE rather than GONE keeps the indicator's space, so the label does not shift
            // when selection changes.
            mIv.setVisibility(View.INVISIBLE);
            mRl.setBackgroundColor(Color.parseColor("#dddddd"));
        }else if (mode==1) {
            // The selected text uses the same green as the other tab styles in these adapters.
            mTv.setTextColor(Color.parseColor("#42bd56"));
            mIv.setVisibility(View.VISIBLE);
            mRl.setBackgroundColor(Color.parseColor("#f9f8f1"));
        }
    }
}
