package com.blankj.androidframework.utils;

import java.util.regex.Pattern;

/**
 * Regular-expression checks of user input.
 */
public class RegularUtils {

    /** True when the whole input matches the expression; an empty input never matches. */
    public static boolean isMatch(String regex, CharSequence input) {
        return input != null && input.length() > 0 && Pattern.matches(regex, input);
    }
}
