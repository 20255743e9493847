package com.sj33333.enterprises.nanzhuang.views.CustomViews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager of zoomable pictures: the "pointerIndex out of range" a pinch can raise in the pager is
 * ignored instead of crashing.
 */
public class ModViewPager extends ViewPager {
    public ModViewPager(Context context) {
        super(context);
    }

    public ModViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
