/*
 * Holds a row view as is and binds nothing, and RecyclerAdapter uses it for its loading footer.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressViewHolder(View itemView) {
        super(itemView);
    }
}
