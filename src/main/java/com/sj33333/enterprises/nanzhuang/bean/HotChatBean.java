/*
 * Holds a paged list reply: status, info, a total count, page number p and listRows, plus one
 * DataBean per post. Unlike in UserInfoBean, listRows is a String here.
 */
package com.sj33333.enterprises.nanzhuang.bean;

import java.util.List;

public class HotChatBean {

    /**
     * status : 200
     * info : 请求成功
     * count : 3
     * p : 1
     * listRows : 10
     */

    public int status;
    public String info;
    public int count;
    public int p;
    public String listRows;
    /**
     * id : 3
     * cat_id : 220
     * is_anonymous : 0
     * area_id : 641
     * member_id : 20
     * lng : 0.000000
     * lat : 0.000000
     * img : ["/Uploads/Picture/2016-10-10/57fb346226d6b.png","/Uploads/Picture/2016-10-10/57fb346247f55.png","/Uploads/Picture/2016-10-10/57fb346269839.png"]
     * independent_reply : 0
     * reply_time : 1476181528
     * is_reply : 1
     * is_finish : 0
     * like_count : 1
     * is_like : true
     * format_create_time : 2016/10/10 17:12
     * format_reply_time : 2016/10/11 15:58
     * create_time : 1476090924
     * update_time : 1476090975
     * status : 1
     */

    public List<DataBean> data;

    /**
     * One item, with field names matching the keys in the sample above. Numeric values such as
     * ids, coordinates, counts and second-based times are kept as strings. is_like is a boolean,
     * and img and reply_img are string lists; the sample's img holds three relative paths.
     */
    public static class DataBean {
        public String id;
        public String cat_id;
        public String is_anonymous;
        public String area_id;
        public String member_id;
        public String lng;
        public String lat;
        public String content;
        public String images;
        public String independent_reply;
        public String reply_content;
        public String reply_time;
        public String is_reply;
        public String is_finish;
        public String like_count;
        public boolean is_like;
        public String format_create_time;
        public String format_reply_time;
        public String create_time;
        public String update_time;
        public String status;
        public List<String> img;
        public List<String> reply_img;
    }
}
