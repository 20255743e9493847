/*
 * Stand-in for the old utilcode library (com.blankj.utilcode.utils), which no registry serves in this
 * package: the regular-expression checks the app calls.
 */
package com.blankj.utilcode.utils;

import java.util.regex.Pattern;

public class RegexUtils {
    private static final Pattern MOBILE_SIMPLE = Pattern.compile("^[1]\\d{10}$");

    /** A mainland mobile number in its simple form: 1 and ten more digits. */
    public static boolean isMobileSimple(CharSequence input) {
        return input != null && MOBILE_SIMPLE.matcher(input).matches();
    }
}
