package com.sj33333.enterprises.nanzhuang.views.photoview;

import android.content.Context;

/**
 * A picture with pinch zoom, always on.
 */
public class PhotoView extends com.bm.library.PhotoView {
    public PhotoView(Context context) {
        super(context);
        enable();
    }
}
