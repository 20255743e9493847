/*
 * Turns each item of a ListAdapter into a child view and places the children left to right,
 * starting a new row when the next child would pass the right padding edge. setAdapter registers a
 * data-set observer, and any change or invalidation calls reload, which drops all children and
 * asks the adapter for new views. onMeasure and onLayout walk the children with the same wrap
 * rule, though onMeasure applies it only when its width is bounded. Both read margins from
 * MarginLayoutParams, which the layout-params overrides guarantee.
 */
package com.sj33333.enterprises.nanzhuang.views.FlowTagLayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Lays its adapter's views out as tags in rows that wrap at the right edge, rebuilding them whenever
 * the adapter's data changes. A tap on a tag reaches the OnTagClickListener.
 */
public class FlowTagLayout extends ViewGroup {
    private ListAdapter adapter;
    private OnTagClickListener listener;
    /**
     * Any non-zero value makes a tap flip the tag's selected state. It is read at tap time, so
     * changing it also affects tags already shown.
     */
    private int checkedMode;
    /**
     * One observer serves every adapter this view is given, so setAdapter can unregister it from
     * the old adapter before registering it on the new one.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reload();
        }

        @Override
        public void onInvalidated() {
            reload();
        }
    };

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0: tags are not checked when tapped. */
    public void setTagCheckedMode(int mode) {
        checkedMode = mode;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        // Builds the tags at once, since registering the observer does not trigger it.
        reload();
    }

    private void reload() {
        // Every child is discarded and getView gets a null convertView, so no tag view is reused
        // between reloads.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Captured per tag, so position is the adapter index at reload time. The next data
            // change rebuilds the listeners together with the views.
            final int position = i;
            final View tag = adapter.getView(i, null, this);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkedMode != 0) {
                        tag.setSelected(!tag.isSelected());
                    }
                    if (listener != null) {
                        listener.onItemClick(FlowTagLayout.this, tag, position);
                    }
                }
            });
            addView(tag);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * addView calls this when checkLayoutParams rejects a child's params. Wrapping them as
     * MarginLayoutParams keeps the casts in onMeasure and onLayout from failing.
     */
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, rowHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Measured with no width used, so a single tag may ask for the whole width.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x > 0 keeps the first tag of a row on that row even when it alone is wider than
            // maxWidth, so no empty row is added. Example: with maxWidth 300 and tag widths 120,
            // 120, 100, x goes to 120, then 240. Since 240 + 100 = 340 > 300, the third tag starts
            // a second row with x = 100, and width stays 240.
            if (bounded && x > 0 && x + w > maxWidth) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, h);
        }
        // Adds the last row, which the loop never closes. With no children, height stays 0 and
        // only the padding is measured.
        height += rowHeight;
        // resolveSize returns the spec size under EXACTLY and caps the content size under AT_MOST.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxX = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same wrap rule as onMeasure, but tested against the laid-out width and applied in
            // every mode. Here x > getPaddingLeft() plays the role of x > 0.
            if (x > getPaddingLeft() && x + w > maxX) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                    y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
