/*
 * Gives every RecyclerView item the same fixed margin on all sides, so items in a grid are spaced
 * evenly apart.
 */
package com.sj33333.enterprises.nanzhuang.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * @Description: 项目GridView的上下左右间距
 */

public class GridDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites whatever the superclass set. These are raw pixels, not scaled by density.
        // Neighbouring items get 15+15 = 30 px between them horizontally and 40+40 = 80 px
        // vertically.
        outRect.set(15, 40, 15, 40);
    }
}
