/*
 * Shows a list of notices in a RecyclerView inside a pull-to-refresh layout. A refresh sends a GET
 * request with page, length and a token header. The JSON body is parsed into a NoticeBean list and
 * stored in the data field. A Handler message then builds a new NoticeAdapter over that list on
 * the main thread. The data field is written by the network callback and read by MyHandler, so the
 * handler must be created in initData before any response arrives.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.adapters.NoticeAdapter;
import com.sj33333.enterprises.nanzhuang.bean.NoticeBean;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * 消息中心
 */

@Deprecated
public class NoticeAcitvity extends BaseActivity {

    /**
     * Handler message codes: 122 rebuilds the list after a refresh, and 121 is the code sent after
     * a load-more request.
     */
    private final static int GET_MESSAGE_MORE = 121;
    private final static int GET_MESSAGE = 122;
    RecyclerView mRvNotice;
    SmartRefreshLayout mSrlNotice;
    NoticeAdapter adapter;
    private MyHandler handler;
    /**
     * Number of notices asked for in each request, sent as the length parameter.
     */
    private int length = 200;
    /**
     * Page sent with each request; a plain refresh resets it to 1 after a successful parse.
     */
    private int page = 1;
    private ArrayList<NoticeBean> data;


    @Override
    protected void initListener() {
        mSrlNotice.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getNotice(false);
            }
        });
        // Load-more is switched off, so the listener registered next does not fire unless this is
        // turned back on.
        mSrlNotice.setEnableLoadMore(false);
        mSrlNotice.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getNotice(true);
            }
        });
        // Starts a refresh as soon as the listeners are attached, so the first page loads without
        // a pull gesture; this runs onRefresh and therefore getNotice(false).
        mSrlNotice.autoRefresh();
    }

    /**
     * Fetches one page of notices using the current page and length (200). A successful parse
     * replaces the data field and posts to the handler; a null or malformed parse only shows a
     * toast.
     */
    private void getNotice(final boolean isMore) {
        final String url = "https://api.portal.example/index.php/Api/MemberNotice";
        OkHttpUtils.get()//
                .url(url)//
                .addParams("page", "" + page)//
                .addParams("length", "" + length)
                .addHeader("token", SJExApi.getSP(context, "curToken"))//
                .addHeader("Accept", "application/json")//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int code, int id) {
                        // Ends the refresh animation on failure as well, otherwise the spinner
                        // would stay on screen.
                        mSrlNotice.finishRefresh();
                        // String.valueOf turns a null exception message into text, since Android's
                        // log call rejects a null message.
                        Log.e("NoticeActivity", String.valueOf(e.getMessage()));
                        Toast.makeText(context, "信息获取失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mSrlNotice.finishRefresh();
                        // The TypeToken captures the generic ArrayList<NoticeBean> type, which a
                        // plain class literal cannot express, so Gson builds NoticeBean elements
                        // instead of raw maps.
                        Type listType = new TypeToken<ArrayList<NoticeBean>>() {
                        }.getType();
                        try {
                            // Gson returns null for an empty body, which then takes the same toast
                            // branch as a syntax error.
                            data = new Gson().fromJson(response, listType);
                        } catch (JsonSyntaxException e) {
                            data = null;
                        }
                        if (data != null) {
                            page = isMore ? page++ : 1;
                            // Hands the parsed list to the main-thread handler, with the message
                            // code chosen by isMore.
                            handler.sendEmptyMessage(isMore ? GET_MESSAGE_MORE : GET_MESSAGE);
                        } else {
                            Toast.makeText(context, "信息获取失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void initData() {
        handler = new MyHandler(this);
    }


    @Override
    protected void initView() {
        mSrlNotice = find(R.id.srl_notice);
        mRvNotice = find(R.id.rv_notice);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_notice;
    }

    @Override
    public void onClick(View v) {

    }


    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        WeakReference<Activity> weakReference;

        MyHandler(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Skips all work once the referenced activity is no longer reachable.
            if (weakReference.get() == null) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case GET_MESSAGE:
                    // A refresh replaces the whole adapter with one built over the freshly parsed
                    // list rather than updating the old one.
                    adapter = new NoticeAdapter(context, data);
                    mRvNotice.setAdapter(adapter);
                    break;
                case GET_MESSAGE_MORE:

                    break;
                default:
                    break;
            }
        }
    }
}
