/*
 * Holds endpoint addresses, each formed by appending a path to one private base address, plus the
 * VERSION_NAME and IS_DEV strings.
 */
package com.sj33333.enterprises.nanzhuang.api;

public class SJApi {
    private static final String BASE = "https://portal.example/index.php/Api/";

    public static final String NEWS = BASE + "HomepageWebview/index";
    public static final String LIVE = BASE + "PublicServiceWebview/helpmate";
    public static final String NOT_READ = BASE + "News/noticeCount/";
    public static final String NOTIFICATION = BASE + "HomepageWebview/notification";

    public static final String HOT_NOT_READ = BASE + "Hotchat/hotchatNoReadCount/";

    public static final String VERSION_NAME = "2.1.1";

    public static final String IS_DEV = "1";
}
