/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves:
 * pull to refresh on the support library's SwipeRefreshLayout, and load-more when the content
 * reaches its end.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * Built on the support library's SwipeRefreshLayout, so only that widget's own pull-down spinner
 * shows, whereas SmartRefreshLayout extends ViewGroup and draws its own header and footer views.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean atEnd;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** Shows the refresh indicator and calls the refresh listener, as a pull would. */
    @Override
    public void autoRefresh() {
        setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /** Hides the refresh indicator once the refresh is done. */
    public void finishRefresh() {
        setRefreshing(false);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                boolean end = !v.canScrollVertically(1);
                if (end && !atEnd && loadMoreEnabled && loadMoreListener != null) {
                    loadMoreListener.onLoadMore(SmartRefreshLayout.this);
                }
                atEnd = end;
            }
        });
    }
}
