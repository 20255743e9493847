package com.sj33333.enterprises.nanzhuang.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times given as Unix seconds in text.
 */
public class TimeUtils {
    /** How long ago: "刚刚", "5分钟前", "3小时前", "2天前", then the date. */
    public static String getCommentTime(String secondsTs) {
        long then = Long.parseLong(secondsTs.trim());
        long ago = getSystemTime() - then;
        if (ago < 60) {
            return "刚刚";
        } else if (ago < 3600) {
            return ago / 60 + "分钟前";
        } else if (ago < 86400) {
            return ago / 3600 + "小时前";
        } else if (ago < 86400 * 7) {
            return ago / 86400 + "天前";
        }
        return TimeStampDate(secondsTs, "yyyy-MM-dd");
    }

    public static String TimeStampDate(String secondsTs, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(secondsTs.trim()) * 1000));
    }

    /** The current time in seconds. */
    public static long getSystemTime() {
        return System.currentTimeMillis() / 1000;
    }
}
