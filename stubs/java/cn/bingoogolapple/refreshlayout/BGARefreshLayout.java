/*
 * Stand-in for BGARefreshLayout (cn.bingoogolapple.refreshlayout): a vertical layout around a list
 * that reports pull-to-refresh and load-more to its delegate. Pulling down while the list is at its
 * top begins refreshing; pulling up, or scrolling a RecyclerView to its end, while the list is at its
 * bottom begins loading more. Each state lasts until endRefreshing()/endLoadingMore(); no header or
 * footer view is drawn.
 */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class BGARefreshLayout extends LinearLayout {

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** True keeps the layout loading until endLoadingMore(). */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private BGARefreshLayoutDelegate delegate;
    private boolean refreshing;
    private boolean loadingMore;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public void endRefreshing() {
        refreshing = false;
    }

    public void endLoadingMore() {
        loadingMore = false;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int state) {
                    if (state == RecyclerView.SCROLL_STATE_IDLE && rv.getAdapter() != null
                            && rv.getAdapter().getItemCount() > 0 && !rv.canScrollVertically(1)) {
                        beginLoadingMore();
                    }
                }
            });
        }
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View c = content();
                if (Math.abs(dy) > touchSlop && c != null && !c.canScrollVertically(dy > 0 ? -1 : 1)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                View c = content();
                if (Math.abs(dy) > touchSlop && c != null && !c.canScrollVertically(dy > 0 ? -1 : 1)) {
                    if (dy > 0) {
                        beginRefreshing();
                    } else {
                        beginLoadingMore();
                    }
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Private in this stub, while the library's beginRefreshing() is public so an app can start a
     * refresh from code; here only a pull down starts one.
     */
    private void beginRefreshing() {
        if (refreshing || loadingMore || delegate == null) {
            return;
        }
        refreshing = true;
        delegate.onBGARefreshLayoutBeginRefreshing(this);
    }

    private void beginLoadingMore() {
        if (refreshing || loadingMore || delegate == null) {
            return;
        }
        loadingMore = true;
        loadingMore = delegate.onBGARefreshLayoutBeginLoadingMore(this);
    }
}
