/*
 * Holds an unread-count reply: status and info strings and a data list whose entries carry no_read
 * as a string.
 */
package com.sj33333.enterprises.nanzhuang.bean;

import java.util.List;

public class HotChatNotReadBean {


    /**
     * status : 200
     * info : 请求成功
     * data : [{"no_read":"0"}]
     */

    public String status;
    public String info;
    /**
     * no_read : 0
     */

    public List<DataBean> data;

    public static class DataBean {
        public String no_read;
    }
}
