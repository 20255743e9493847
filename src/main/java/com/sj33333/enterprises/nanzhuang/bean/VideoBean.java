package com.sj33333.enterprises.nanzhuang.bean;

import java.util.List;

public class VideoBean {

    /**
     * status : 200
     * info : 请求成功
     */

    public int status;
    public String info;
    /**
     * id : 1
     * title : 图片集接口测试
     * type : 3
     * cover : /Uploads/Picture/2016-10-13/57feef2c28897.jpg
     * hit : 6
     * description : 阿德发达
     * video_time : null
     * create_time : 1476366710
     * is_share : false
     * news_id : 66
     */

    public List<DataBean> data;

    /**
     * video_link does not appear in the sample above. video_time can be null, as the sample shows.
     */
    public static class DataBean {
        public String id;
        public String title;
        public String type;
        public String cover;
        public String hit;
        public String description;
        public String video_link;
        public String video_time;
        public String create_time;
        public boolean is_share;
        public String news_id;
    }
}
