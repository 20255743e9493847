/*
 * Stand-in for SmartRefreshLayout 1.x: told when the content is scrolled to its end with load-more on.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
