/*
 * Plain ViewHolder that keeps only the row view passed in and binds nothing.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {
    public RecyclerHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
