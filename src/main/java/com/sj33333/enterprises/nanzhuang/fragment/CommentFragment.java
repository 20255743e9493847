package com.sj33333.enterprises.nanzhuang.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.models.GlobalValues;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentFragment extends Fragment {

    private Context context;
    private Map<String, Object>jsonMap;
    protected List<Map<String,Object>>mNetResult;
    protected View rootView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        EventBus.getDefault().register(this);

        refreshHot("","0");
    }


    public void refreshHot(String token,String showPerson){
        GetBuilder builder=OkHttpUtils
                .get()
                .url(GlobalValues.getAccessUrl()+"Hotchat/index/");
        builder.addParams("showPerson",showPerson).headers(SJExApi.getHeaderMap(context))
                .addParams("area_id",context.getSharedPreferences("config",Context.MODE_PRIVATE).getString("current_id","-1"));
        if(!token.equals("")){
            builder.addHeader("TOKEN", token);
        }
                 builder.build().execute(new StringCallback() {
                     @Override
                     public void onError(Call call, Exception e, int code, int id) {

                     }
                     @Override
                     public void onResponse(String response, int id) {
                         jsonMap= JSON.parseObject(response, new TypeReference<Map<String,Object>>(){});
                         mNetResult= (List<Map<String, Object>>) jsonMap.get("data");
                         hotHandler.sendEmptyMessage(1);

                     }
                 });

    }


    public String getStringP(){
        if(jsonMap!=null){
            return String.valueOf(Integer.parseInt(jsonMap.get("p").toString())+1);
        }else {
            return "1";
        }
    }
    Handler hotHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {

        }
    };
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostData data) {
        if("200".equals(data.getMap().get("reply"))){
            refreshHot("","1");
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==1){
            refreshHot("","1");

        }

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        hotHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
