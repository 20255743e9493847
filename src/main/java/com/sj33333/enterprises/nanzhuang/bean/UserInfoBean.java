/*
 * Holds a user profile reply: int status, count, p and listRows, an info string, and a list of
 * DataBean records. UserInfoExBean has the same layout apart from user_id.
 */
package com.sj33333.enterprises.nanzhuang.bean;

import java.util.List;

public class UserInfoBean {

    /**
     * status : 200
     * info : 请求成功
     * count : 1
     * p : 1
     * listRows : 1
     */

    public int status;
    public String info;
    public int count;
    public int p;
    public int listRows;

    public List<DataBean> data;

    /**
     * One user record with field names matching the response keys. Every field is a string, even
     * numeric-looking ones such as rank, age and the time and ip fields, except is_identity and
     * is_signin, which are ints. member_id and user_id are separate fields here.
     */
    public static class DataBean {
        public String id;
        public String member_id;
        public String user_id;
        public String username;
        public String password;
        public String nickname;
        public String gender;
        public String birthday;
        public String remark;
        public String rank;
        public String integration;
        public String credits;
        public String exp;
        public String bio;
        public String reg_time;
        public String reg_ip;
        public String last_login_time;
        public String last_login_ip;
        public String update_time;
        public String status;
        public String avatar;
        public String zodiac;
        public String constellation;
        public String age;
        public String login_count;
        public String device_id;
        public String interest;
        public String name;
        public String qq;
        public String tel;
        public String mobile;
        public String mobile_auth_time;
        public String birthyear;
        public String birthmonth;
        public String birthdate;
        public String email;
        public String email_auth_time;
        public String is_authenticate;
        public String newprompt;
        public String area_id;
        public String token;
        public String party_role_mask;
        public String online;
        public String identity_card_number;
        public String last_update_time;
        public int is_identity;
        public int is_signin;
    }
}
