package com.sj33333.enterprises.nanzhuang.views.UltraPullToRefreshParts;

import android.view.View;

/**
 * The usual refresh check: the content is scrolled to its top.
 */
public class PtrDefaultHandler {
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
