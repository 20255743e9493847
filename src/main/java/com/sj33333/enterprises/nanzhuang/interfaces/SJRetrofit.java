/*
 * Retrofit service declarations for the member profile request and for file downloads.
 */
package com.sj33333.enterprises.nanzhuang.interfaces;

import com.sj33333.enterprises.nanzhuang.bean.UserInfoBean;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface SJRetrofit {

    @FormUrlEncoded
    @POST("Member/getProfile")
    Call<UserInfoBean> getProfile(@HeaderMap Map<String, String> headers, @Field("token") String token);

    /**
     * Streaming keeps the response body unbuffered, and the Url parameter replaces the base URL,
     * so any absolute download link can be fetched.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
