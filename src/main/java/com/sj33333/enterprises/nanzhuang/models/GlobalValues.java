package com.sj33333.enterprises.nanzhuang.models;

/**
 * Server addresses. All are names of hosts, never fixed addresses.
 */
public class GlobalValues {
    private static final String ACCESS_URL = "http://api.example/index.php/Api/";

    /** The push and update server's API base, ending in "/". */
    public static String pushHost = ACCESS_URL;

    /** The fallback API base tried once after an empty reply; the same host unless set otherwise. */
    private static String hostNameIP = ACCESS_URL;

    /** The API base, ending in "/". */
    public static String getAccessUrl() {
        return ACCESS_URL;
    }

    public static String getHostNameIP() {
        return hostNameIP;
    }
}
