/*
 * Holds a PDF item reply in the same envelope as NewsDetailBean, with pdf_name and pdf_size in
 * place of link and open_mode.
 */
package com.sj33333.enterprises.nanzhuang.bean;

import java.util.List;

public class PDFBean {


    /**
     * status : 200
     * info : 请求成功
     * data : [{"id":"1","title":"合资公司非公企业最新消息接口测试","type":"5","cover":"/Uploads/Picture/2016-10-12/57fd7dda67334.jpg","hit":"2","description":null,"pdf_name":"a67c143cfb9cd964f76be870a503ceaf","pdf_size":251897,"create_time":"1476263901","is_share":false,"news_id":"69"}]
     */

    public int status;
    public String info;
    /**
     * id : 1
     * title : 合资公司非公企业最新消息接口测试
     * type : 5
     * cover : /Uploads/Picture/2016-10-12/57fd7dda67334.jpg
     * hit : 2
     * description : null
     * pdf_name : a67c143cfb9cd964f76be870a503ceaf
     * pdf_size : 251897
     * create_time : 1476263901
     * is_share : false
     * news_id : 69
     */

    public List<DataBean> data;

    /**
     * description may be null, as in the sample, and is_share is the only boolean.
     */
    public static class DataBean {
        public String id;
        public String title;
        public String type;
        public String cover;
        public String hit;
        public String description;
        public String pdf_name;
        /**
         * The sample sends this as a bare number, not a quoted string like the other fields.
         */
        public String pdf_size;
        public String create_time;
        public boolean is_share;
        public String news_id;
    }
}
