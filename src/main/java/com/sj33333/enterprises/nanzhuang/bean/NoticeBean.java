package com.sj33333.enterprises.nanzhuang.bean;

/**
 * One notice of the message centre (a row of MemberNotice).
 */
public class NoticeBean {
    private String title;
    /** "1" system notice, anything else an enterprise notice. */
    private String type;
    /** Unix time in seconds, as text. */
    private String create_time;
    /** "1" read. */
    private String is_read;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getIs_read() {
        return is_read;
    }
}
