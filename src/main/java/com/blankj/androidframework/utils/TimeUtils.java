package com.blankj.androidframework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time conversions.
 */
public class TimeUtils {

    /** The time in milliseconds, written in the given format. */
    public static String milliseconds2String(long milliseconds, SimpleDateFormat format) {
        return format.format(new Date(milliseconds));
    }
}
