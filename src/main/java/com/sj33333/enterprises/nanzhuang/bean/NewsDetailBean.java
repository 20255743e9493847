/*
 * Holds a news detail reply: an int status, an info string and a list of DataBean items.
 */
package com.sj33333.enterprises.nanzhuang.bean;

import java.util.List;

public class NewsDetailBean {

    /**
     * status : 200
     * info : 请求成功
     * data : [{"id":"1","title":"合资公司非公企业最新消息接口测试","type":"2","cover":"/Uploads/Picture/2016-10-12/57fd7dda67334.jpg","hit":"2","description":null,"link":"/Mobile/Test/test.html","open_mode":"0","create_time":"1476263901","is_share":false,"news_id":"69"}]
     */

    public int status;
    public String info;
    /**
     * id : 1
     * title : 合资公司非公企业最新消息接口测试
     * type : 2
     * cover : /Uploads/Picture/2016-10-12/57fd7dda67334.jpg
     * hit : 2
     * description : null
     * link : /Mobile/Test/test.html
     * open_mode : 0
     * create_time : 1476263901
     * is_share : false
     * news_id : 69
     */

    public List<DataBean> data;

    /**
     * Field names match the sample keys. description can arrive as null, create_time is a string
     * of seconds, and is_share is the only boolean; link and cover are relative paths in the
     * sample.
     */
    public static class DataBean {
        public String id;
        public String title;
        public String type;
        public String cover;
        public String hit;
        public String description;
        public String link;
        public String open_mode;
        public String create_time;
        public boolean is_share;
        public String news_id;
    }
}
