/*
 * Builds all rows into one vertical LinearLayout inside the ScrollView: offset blank rows, one row
 * per item, then offset blank rows again. Because of the leading blanks, scrolling to index times
 * the row height puts that item in the middle row. Taps and touch releases both end in select,
 * which scrolls, recolours the rows through paint and notifies the listener. refill must run
 * whenever items or offset change, so that paint's index arithmetic matches the children.
 */
package com.sj33333.enterprises.nanzhuang.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: offset empty rows above and below the items, the middle row is the
 * selection. Scrolling snaps to a row; tapping a row selects it. Each choice is reported to the
 * listener.
 */
public class WheelView extends ScrollView {
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int ROW_DP = 40;
    private final LinearLayout rows;
    private final List<String> items = new ArrayList<>();
    /**
     * Number of blank rows above and below the items. The view shows offset * 2 + 1 rows.
     */
    private int offset = 1;
    /**
     * Index into items, not into the row children. It is also 0 when items is empty.
     */
    private int selected;
    private OnWheelViewListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        refill();
    }

    /** Shows a copy of the items and selects the first. */
    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selected = 0;
        refill();
        // Scroll 0 puts the first item in the middle row. The listener is not told of this
        // selection.
        scrollTo(0, 0);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private int rowHeight() {
        // 40 dp in pixels, e.g. 120 at density 3. It is recomputed on each call.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_DP, getResources().getDisplayMetrics());
    }

    private void refill() {
        rows.removeAllViews();
        for (int i = 0; i < offset; i++) {
            // Blank rows get index -1, so row() attaches no click listener to them.
            rows.addView(row("", -1));
        }
        for (int i = 0; i < items.size(); i++) {
            rows.addView(row(items.get(i), i));
        }
        for (int i = 0; i < offset; i++) {
            rows.addView(row("", -1));
        }
        paint();
    }

    private TextView row(String text, final int index) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight()));
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (index >= 0) {
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
        return tv;
    }

    private void paint() {
        for (int i = 0; i < items.size(); i++) {
            // Item i is child i + offset, because the leading blank rows come first.
            TextView tv = (TextView) rows.getChildAt(i + offset);
            tv.setTextColor(i == selected ? Color.parseColor("#0288ce") : Color.parseColor("#999999"));
        }
    }

    private void select(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        selected = index;
        // An item sits in the middle row at scrollY = index * rowHeight. With rowHeight 120, item
        // 2 needs scrollY 240.
        smoothScrollTo(0, index * rowHeight());
        paint();
        if (listener != null) {
            listener.onSelected(index, items.get(index));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly offset * 2 + 1 rows, whatever the parent offers. Offset 1
        // gives 3 rows.
        int height = rowHeight() * (offset * 2 + 1);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        // Runs after the ScrollView has processed the release. With no items there is nothing to
        // snap to.
        if (ev.getAction() == MotionEvent.ACTION_UP && !items.isEmpty()) {
            // Rounds to the nearest row: rowHeight 120 and scrollY 190 give 1.58, so index 2. The
            // clamp keeps an overscroll within 0 to items.size() - 1.
            int index = Math.round(getScrollY() / (float) rowHeight());
            index = Math.max(0, Math.min(items.size() - 1, index));
            if (index != selected) {
                select(index);
            } else {
                // Same row as before, so the wheel only re-snaps and does not call the listener
                // again.
                smoothScrollTo(0, index * rowHeight());
            }
        }
        return handled;
    }
}
