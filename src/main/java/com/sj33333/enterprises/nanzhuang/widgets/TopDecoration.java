/*
 * Adds a configurable top gap above only the first adapter item of a RecyclerView. All other items
 * keep the default offsets.
 */
package com.sj33333.enterprises.nanzhuang.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * @Description: RecyclerView的上下左右边距设置
 */

public class TopDecoration extends RecyclerView.ItemDecoration{

    private int mTopHeight = 0;

    public TopDecoration(int topHeight) {
        mTopHeight = topHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // For example, with topHeight 50 only the item at adapter position 0 is pushed down 50 px.
        // A view with no adapter position (-1) gets no gap.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, mTopHeight, 0, 0);
        }
    }
}
