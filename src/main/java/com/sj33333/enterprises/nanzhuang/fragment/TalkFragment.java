/*
 * Shows the private-message contact list from the chat API, with a local title search and a tips
 * dialog shown once. When the fragment becomes visible, setMenuVisibility fetches the list and
 * shows the dialog the first time; pull-to-refresh fetches again. buildChat keeps the full
 * response in oriArray and the displayed list in resultArray. The search box filters oriArray into
 * a new resultArray after 100 ms, and an empty box restores the full list. status, read from saved
 * login info in onResume, gates the header-left button and the visibility toast.
 */
package com.sj33333.enterprises.nanzhuang.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.activity.ESPLoginActivity;
import com.sj33333.enterprises.nanzhuang.activity.WebActivity;
import com.sj33333.enterprises.nanzhuang.adapters.ESPTalkAdapter;
import com.sj33333.enterprises.nanzhuang.adapters.TipsAdapter;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.TipsDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkFragment extends BaseFragment {

    private ListView mLv;
    /**
     * Stays -1 until onResume parses ent_status; only the value 1 counts as certified.
     */
    private int status = -1;
    private TextView mTvLeft;
    private TextView mTvTitle;
    private SwipeRefreshLayout srl;
    private ESPTalkAdapter adapter;
    /**
     * Full list from the last successful fetch; the search reads only from this array.
     */
    private JSONArray oriArray = new JSONArray();
    /**
     * The list the adapter shows. It is the same object as oriArray until a search builds a new
     * array.
     */
    private JSONArray resultArray = new JSONArray();
    private EditText mEt;
    private TipsDialog dialog;
    /**
     * Limits the tips dialog to one showing per initData.
     */
    private boolean flag_isDialogShowed;

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_talk;
    }

    @Override
    protected void initListener() {
        mTvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any status other than 1, including -1 before onResume, shows the toast instead
                // of opening the contacts page.
                if (status != 1) {
                    SJExApi.toast(getActivity(), "未认证,不能使用");
                } else {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", "http://chat.example/esp/fricontact");
                    startActivity(intent);
                }
            }
        });
        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing is ignored until a list has loaded. Results are rebound only if buildChat
                // has already created an adapter.
                if (oriArray.length() > 0) {
                    if (s.toString().length() == 0) {
                        // Points back at oriArray itself rather than a copy.
                        resultArray = oriArray;
                        if (adapter != null) {
                            adapter = new ESPTalkAdapter(context, resultArray);
                            mLv.setAdapter(adapter);
                        }

                    } else {
                        // Each keystroke posts another run without removing earlier ones. Every
                        // run reads the text current at run time, so all of them filter on the
                        // latest input.
                        searchHandler.postDelayed(searchRunnable, 100);
                    }
                }
            }
        });
    }

    private Handler searchHandler = new Handler();
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // A fresh array is needed so that doSearch's puts never append to oriArray when
            // resultArray still points at it.
            resultArray = new JSONArray();
            String etString = mEt.getText().toString();
            doSearch(etString);
            if (adapter != null) {
                adapter = new ESPTalkAdapter(context, resultArray);
                mLv.setAdapter(adapter);
            }
        }
    };

    /**
     * Builds two tip pages from fixed JSON, inflates item_tips for each, and hands the views and
     * data to TipsDialog. If the JSON fails, dialog stays null and setMenuVisibility skips it.
     */
    @Override
    protected void initData() {
        JSONArray data = new JSONArray();
        JSONObject img1 = new JSONObject();
        JSONObject img2 = new JSONObject();
        try {
            img1.put("image", "http://chat.example/msn.jpg");
            img1.put("title", "在线对话");
            img1.put("content", "与企业服务中心、认证企业在线交流");

            img2.put("image", "http://chat.example/send.jpg");
            img2.put("title", "实时推送");
            img2.put("content", "推送新政策、重要通知等消息");
            data.put(img1);
            data.put(img2);
            List<View> viewList = new ArrayList<>();

            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                View view = LayoutInflater.from(context).inflate(R.layout.item_tips, null);
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_tips_title);
                tvTitle.setText(jsonObject.getString("title"));
                TextView tvContent = (TextView) view.findViewById(R.id.tv_tips_content);
                tvContent.setText(jsonObject.getString("content"));
                viewList.add(view);
            }
            TipsAdapter adapter = new TipsAdapter(viewList);
            dialog = new TipsDialog(context, data, adapter, R.style.customdialog);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Resets the flag so the next visible call to setMenuVisibility shows the dialog.
        flag_isDialogShowed = false;
    }

    @Override
    protected void initView() {
        mTvLeft = (TextView) find(R.id.tv_header_left);
        mTvLeft.setText("企博汇");
        mTvTitle = (TextView) find(R.id.tv_header_middle);
        mTvTitle.setText("私信");
        srl = (SwipeRefreshLayout) find(R.id.srl_refresh);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getChat();
            }
        });
        mLv = (ListView) find(R.id.lv_talk);
        mEt = (EditText) find(R.id.et_esp_search);
    }

    @Override
    public void onResume() {
        try {
            // Rereads status on every resume from the saved login JSON. A JSONException is printed
            // and leaves the previous status in place.
            String loginInfo = SJExApi.getSP(context, "loginInfo");
            JSONObject jsonObject = new JSONObject(loginInfo);

            status = Integer.parseInt(jsonObject.getString("ent_status"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * GET with the shared header map. The body is read as a string in parseNetworkResponse and
     * then handed to onResponse.
     */
    public void getChat() {
        OkHttpUtils.get()
                .url("http://api.example/index.php/Api/Chat")
                .headers(SJExApi.getHeaderMap(context))
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return response.body().string();
                    }

                    @Override
                    public void onError(Call call, Exception e, int code, int id) {
                        String err = e.getMessage();
                        if (err != null && !err.isEmpty()) {
                            SJExApi.toast(context, err);
                            // Only an error with a non-empty message shows a toast. A 401 also
                            // opens the login screen and clears the list with an empty adapter.
                            if (code == 401) {
                                startActivity(new Intent(getActivity(), ESPLoginActivity.class));
                                adapter = new ESPTalkAdapter(context, new JSONArray());
                                mLv.setAdapter(adapter);
                            }
                        }
                        // The spinner stops on every error path, with or without a message.
                        srl.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // An empty body keeps the previous list.
                        if (!response.toString().isEmpty()) {
                            buildChat(response.toString());
                        }
                        srl.setRefreshing(false);
                    }
                });
    }


    private void buildChat(String chatText) {
        try {
            // Replaces both the full and the displayed list. A parse failure leaves the previous
            // arrays, adapter and click listener unchanged.
            oriArray = new JSONArray(chatText);
            resultArray = oriArray;
            adapter = new ESPTalkAdapter(context, resultArray);
            mLv.setAdapter(adapter);
            mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        // Builds the URL from the tapped item's uuid, receive_id and title, read
                        // through the adapter, so taps follow the filtered list. A missing key
                        // skips opening the page.
                        String url = "http://chat.example/esp/onlinemsn?uuid=" + ((JSONObject) adapter.getItem(position)).getString("uuid") + "&id=" + ((JSONObject) adapter.getItem(position)).getString("receive_id") + "&headetitle=" + ((JSONObject) adapter.getItem(position)).getString("title");
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void doSearch(String key) {
        // Case-sensitive substring match on title, appended to resultArray, which searchRunnable
        // has just reset. Items without a title are skipped. For example, key "A" keeps "ABC" but
        // drops "abc".
        for (int i = 0; i < oriArray.length(); i++) {
            try {
                JSONObject object = oriArray.getJSONObject(i);
                if (object.getString("title").contains(key)) {
                    resultArray.put(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Runs each time the fragment becomes visible. An uncertified user sees the toast, but the
        // list is still fetched. The dialog is shown only on the first visible call after
        // initData.
        if (menuVisible) {
            if (status != 1) {
                SJExApi.toast(getActivity(), "未认证,不能使用");
            }
            getChat();
            if (dialog != null && !flag_isDialogShowed) {
                dialog.show();
                flag_isDialogShowed = true;
            }
        }
    }

}
