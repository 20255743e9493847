/*
 * Stand-in for the old utilcode package (com.blankj.utilcode.utils): the screen size in pixels.
 */
package com.blankj.utilcode.utils;

import android.content.Context;

public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
