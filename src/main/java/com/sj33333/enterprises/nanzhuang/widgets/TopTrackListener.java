package com.sj33333.enterprises.nanzhuang.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Moves a header view up with the list as it scrolls (down to its own height) and back as the list
 * returns, and calls onBottom when the list cannot scroll further down.
 */
public abstract class TopTrackListener extends RecyclerView.OnScrollListener {
    private final View target;

    public TopTrackListener(View target) {
        this.target = target;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        float y = Math.max(-target.getHeight(), Math.min(0, target.getTranslationY() - dy));
        target.setTranslationY(y);
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0
                && !recyclerView.canScrollVertically(1)) {
            onBottom();
        }
    }

    public abstract void onBottom();
}
