package com.sj33333.enterprises.nanzhuang.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels: building one fills the statics from the display.
 */
public class ViewUtils {
    public static int SCREEN_WIDTH_PIXELS;
    public static int SCREEN_HEIGHT_PIXELS;

    public ViewUtils(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH_PIXELS = metrics.widthPixels;
        SCREEN_HEIGHT_PIXELS = metrics.heightPixels;
    }
}
