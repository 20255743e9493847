/*
 * Holds one area record, every field a string, including level and has_child.
 */
package com.sj33333.enterprises.nanzhuang.bean;

public class LocationBean {

    public String id;
    public String pid;
    public String area_name;
    public String area_sign;
    public String level;
    public String name_en;
    public String has_child;


}
