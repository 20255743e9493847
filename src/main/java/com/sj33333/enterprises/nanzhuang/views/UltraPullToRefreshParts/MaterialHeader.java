package com.sj33333.enterprises.nanzhuang.views.UltraPullToRefreshParts;

import android.content.Context;

/**
 * The material spinner header of the pull-to-refresh frame (ultra-ptr's).
 */
public class MaterialHeader extends in.srain.cube.views.ptr.header.MaterialHeader {
    public MaterialHeader(Context context) {
        super(context);
    }
}
