/*
 * Watches each gesture from its down event and, once the gesture turns sideways, stops taking it
 * until it ends, so a refresh pull only starts on mostly vertical moves.
 */
package com.sj33333.enterprises.nanzhuang.views.CustomViews;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A pull-to-refresh layout for a page inside the main pager: a mostly sideways move is left to the
 * pager instead of starting a refresh.
 */
public class CustomSRL extends SwipeRefreshLayout {
    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean sideways;

    public CustomSRL(Context context) {
        this(context, null);
    }

    public CustomSRL(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                // Each new gesture starts undecided.
                sideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - startX);
                // Sideways means more than the touch slop across and more across than down. With a
                // slop of 8, a move of 20 across and 5 down latches it, while 20 across and 30
                // down does not. Once latched, it holds until the next down.
                if (sideways || (dx > touchSlop && dx > Math.abs(ev.getY() - startY))) {
                    sideways = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
