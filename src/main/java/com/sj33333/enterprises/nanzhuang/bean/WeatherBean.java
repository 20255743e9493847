package com.sj33333.enterprises.nanzhuang.bean;

/**
 * Today's weather for the home page header: the icon to show and the page it opens.
 */
public class WeatherBean {
    private String icon_url;
    private String jump_url;

    public String getIcon_url() {
        return icon_url;
    }

    public String getJump_url() {
        return jump_url;
    }
}
