/*
 * Stand-in for the old utilcode package (com.blankj.utilcode.utils): unit conversion.
 */
package com.blankj.utilcode.utils;

import android.content.Context;

public class ConvertUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
