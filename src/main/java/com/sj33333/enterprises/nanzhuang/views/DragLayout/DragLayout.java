/*
 * Routes touches through a ViewDragHelper that may move only the last child, clamped between 0 and
 * the first child's width. Each change of position lands in mMainLeft and goes through
 * dispatchDrag, which derives the status and calls the listener. This holds for a drag, a settle
 * animation, or open and close. Layout reapplies mMainLeft after each pass, so the panel stays
 * where it was left.
 */
package com.sj33333.enterprises.nanzhuang.views.DragLayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A side drawer: the first child is the menu, lying under the second child, the main panel, which
 * slides right by the menu's width to uncover it (by a drag or by open/close).
 */
public class DragLayout extends FrameLayout {

    public enum Status {
        Drag, Open, Close
    }

    public interface DragListener {
        void onOpen();

        void onClose();

        void onDrag(float percent);
    }

    private final ViewDragHelper mDragHelper;
    private DragListener mDragListener;
    private Status mStatus = Status.Close;
    /**
     * The main panel's left edge in pixels: 0 when closed, and the menu's width when open.
     */
    private int mMainLeft = 0;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getMain();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getRange();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, getRange()));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mMainLeft = left;
                dispatchDrag();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A rightward fling opens and a leftward one closes. A release with no speed goes
                // to the nearer end, so with a range of 300 a panel left at 160 opens and one at
                // 140 closes.
                boolean open = xvel > 0 || (xvel == 0 && mMainLeft > getRange() / 2);
                settleTo(open ? getRange() : 0);
            }
        });
    }

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void open(boolean animate) {
        moveTo(getRange(), animate);
    }

    public void close(boolean animate) {
        moveTo(0, animate);
    }

    private View getMain() {
        return getChildAt(getChildCount() - 1);
    }

    /** How far the main panel slides: the menu's width. */
    private int getRange() {
        // With only one child nothing slides. Before the first layout the menu's width is 0, so
        // open then leaves the panel closed.
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    private void moveTo(int left, boolean animate) {
        if (animate && getMain() != null) {
            settleTo(left);
        } else {
            // Without animation the position is only recorded; requestLayout makes onLayout move
            // the panel there.
            mMainLeft = left;
            requestLayout();
            dispatchDrag();
        }
    }

    private void settleTo(int left) {
        // smoothSlideViewTo returns false when the panel is already at the target. Otherwise each
        // frame advances it until continueSettling reports the end, and every step reaches
        // onViewPositionChanged.
        if (mDragHelper.smoothSlideViewTo(getMain(), left, getMain().getTop())) {
            ViewCompat.postOnAnimation(this, new Runnable() {
                @Override
                public void run() {
                    if (mDragHelper.continueSettling(true)) {
                        ViewCompat.postOnAnimation(DragLayout.this, this);
                    }
                }
            });
        } else {
            mMainLeft = left;
            dispatchDrag();
        }
    }

    /** Reports the slide as a fraction of the range, and the end states once reached. */
    private void dispatchDrag() {
        int range = getRange();
        // A zero range gives 0 instead of dividing by it; otherwise 150 of 300 reports 0.5.
        float percent = range == 0 ? 0 : mMainLeft / (float) range;
        Status last = mStatus;
        mStatus = mMainLeft == 0 ? Status.Close : mMainLeft >= range ? Status.Open : Status.Drag;
        if (mDragListener == null) {
            return;
        }
        mDragListener.onDrag(percent);
        if (last != mStatus && mStatus == Status.Close) {
            mDragListener.onClose();
        } else if (last != mStatus && mStatus == Status.Open) {
            mDragListener.onOpen();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View main = getMain();
        if (getChildCount() > 1 && mMainLeft != 0) {
            // super.onLayout puts every child back at its normal place, so the main panel is
            // shifted again by the stored offset.
            main.offsetLeftAndRight(mMainLeft - main.getLeft());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the move and up events coming to the helper after the down.
        return true;
    }
}
