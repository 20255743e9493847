/*
 * Subclasses ultra-ptr's frame and adapts this package's PtrHandler to the library's handler, so
 * callers only deal with this package's frame type.
 */
package com.sj33333.enterprises.nanzhuang.views.UltraPullToRefreshParts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh frame around one content view, on ultra-ptr's PtrFrameLayout.
 */
public class PtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {
    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The header view; x is not used. */
    public void setHeaderView(View header, int x) {
        setHeaderView(header);
    }

    public void setPtrHandler(final PtrHandler handler) {
        // The library's frame argument is ignored. The wrapper passes PtrFrameLayout.this instead,
        // so the handler receives this package's type and its signatures match.
        setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
                return handler.checkCanDoRefresh(PtrFrameLayout.this, content, header);
            }

            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                handler.onRefreshBegin(PtrFrameLayout.this);
            }
        });
    }
}
