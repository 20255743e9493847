/*
 * Shows the message thread of one topic, identified by the hotchat_id extra, and lets its asker
 * continue it or close it. initData reads the intent, hides the action buttons when the topic is
 * finished or is not the user's own, and requests the thread detail. The response's data list is
 * turned into CommentBean rows on a worker thread, and handler message 666 then attaches a
 * QuestionDetailAdapter that reads the shared beanList. Message 555 hides the buttons and the
 * status label; dataTransform sends it when any row reports is_finish "1". Closing a topic needs a
 * stored token and a confirmation, and hides the same views once the server reports status "1".
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.ReplyActivity;
import com.sj33333.enterprises.nanzhuang.ReplyPicPreviewActivity;
import com.sj33333.enterprises.nanzhuang.bean.CommentBean;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class QuestionDetailActivity extends BaseActivity {

    private ListView listView;
    private ImageView btnBack;
    /**
     * Rows shown by the adapter; dataTransform rebuilds this list, and getCount and getView read
     * it.
     */
    private ArrayList<CommentBean> beanList = new ArrayList<>();
    private LinearLayout ll_detail_buttons;
    private TextView btn_end_question;
    private TextView btn_continue_ask;
    /**
     * Topic id from the intent, reused by the continue and close actions.
     */
    private String hotId;
    private TextView tv_question_ing;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 666:
                    listView.setAdapter(new QuestionDetailAdapter(context));
                    break;
                case 555:
                    ll_detail_buttons.setVisibility(View.GONE);
                    tv_question_ing.setVisibility(View.GONE);
                default:
                    break;
            }
        }
    };

    @Override
    protected void initListener() {
        btnBack.setOnClickListener(this);
        btn_continue_ask.setOnClickListener(this);
        btn_end_question.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        context = this;

        //获取intent数据
        Intent intent = getIntent();
        boolean isMyQuestion = intent.getBooleanExtra("isMyQ", false);//判断是不是“我的提问”出来的Activity
        String is_finish = intent.getStringExtra("is_finish");//判断是否结束了热门话题
        // The is_finish extra must be present, since equals is called on it directly. A finished
        // topic hides both the buttons and the in-progress label; an open topic that is not the
        // user's own hides only the buttons, because isMyQ defaults to false.
        if (is_finish.equals("1")) {
            ll_detail_buttons.setVisibility(View.GONE);
            tv_question_ing.setVisibility(View.GONE);
        } else if (!isMyQuestion) {
            ll_detail_buttons.setVisibility(View.GONE);
        }

        hotId = intent.getStringExtra("hotchat_id");
        getDetailData(hotId);

    }

    private void getDetailData(String hot_id) {
        // No request is made without a topic id, and the list stays empty.
        if (TextUtils.isEmpty(hot_id)) return;
        final String urlDetail = "https://api.portal.example/index.php/Api/Hotchat/hotchatDetail";

        GetBuilder getBuilder = OkHttpUtils.get().url(urlDetail);
        getBuilder.headers(SJExApi.getHeaderMap(context))
                .addParams("hotchat_id", hot_id)
                .build()
                .execute(new StringCallback() {
                    // Network failures are ignored here, so the list simply stays empty.
                    @Override
                    public void onError(Call call, Exception e, int code, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<Map<String, Object>>() {
                            }.getType();
                            // The body is parsed as a generic map: Gson turns JSON objects into
                            // maps, arrays into lists and every number into a Double, which is why
                            // the data entry can be cast to a list of maps.
                            Map<String, Object> mInfoResult = gson.fromJson(response, type);


                            // The data key is expected to hold an array of row objects; a value of
                            // another shape fails the cast and lands in the catch below.
                            final List<Map<String, Object>> mNetResult = (List<Map<String, Object>>) mInfoResult.get("data");
                            // The conversion runs on a new thread and only afterwards posts 666,
                            // so the adapter is attached after beanList is complete.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    dataTransform(mNetResult);
                                    handler.sendEmptyMessage(666);
                                }
                            });
                            thread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void dataTransform(List<Map<String, Object>> mNetResult) {
        // Clearing first keeps a repeated load from appending duplicate rows.
        beanList.clear();
        for (Map<String, Object> result : mNetResult) {
            CommentBean bean = new CommentBean();

            // Uses the preformatted format_create_time when present and otherwise falls back to
            // create_time; an entry with neither key would throw here.
            if (result.get("format_create_time") != null) {
                bean.addQuestTime(result.get("format_create_time").toString());
            }else {
                bean.addQuestTimeOld(result.get("create_time").toString());
            }

            // Only a JSON string "1" matches, because Gson parses a JSON number into a Double,
            // which never equals the String "1". A match sends 555 to hide the action views.
            if (result.get("is_finish") != null && result.get("is_finish").equals("1")) {
                handler.sendEmptyMessage(555);
            }

            // Each entry must contain content and role, since toString is called on them directly;
            // img is cast to a list of strings.
            bean.addQuestionContent(result.get("content").toString());
            bean.addQuestPhoto((ArrayList<String>) result.get("img"));
            bean.addRole(result.get("role").toString());
            beanList.add(bean);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * 页面统计
         */
        MobclickAgent.onPageStart("QuestionDetailActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        /**
         * 页面统计
         */
        MobclickAgent.onPageEnd("QuestionDetailActivity");
        MobclickAgent.onPause(this);
    }


    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.lv_question_detail);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        ll_detail_buttons = find(R.id.ll_detail_buttons);
        btn_end_question = find(R.id.btn_end_question);
        btn_continue_ask = find(R.id.btn_continue_ask);
        tv_question_ing = find(R.id.tv_question_ing);

    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_question_detail;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                //返回
                finish();
                // The fade transition set after finish replaces the default exit animation.
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
            case R.id.btn_continue_ask:
                //继续提问
                Intent intent = new Intent(context, ReplyActivity.class);
                // Passes the topic id on to ReplyActivity.
                intent.putExtra("hotchat_id", hotId);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
            case R.id.btn_end_question:
                //结束话题
                endQuest();
                break;
        }
    }


    /**
     * 判断是否登陆
     */
    private void endQuest() {
        // The user counts as logged in only when curToken in the config preferences is non-empty;
        // without it, the close action just shows a toast.
        SharedPreferences configSP = getSharedPreferences("config",
                Context.MODE_PRIVATE);
        final String curToken = configSP.getString("curToken", "");
        if (!TextUtils.isEmpty(curToken)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("温馨提示").setMessage("结束话题将不能继续发问，是否继续该操作？")
                    .setCancelable(true).setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(context, "正在结束话题...",
                            Toast.LENGTH_SHORT).show();
                    // The close request is sent only after the user confirms with the positive
                    // button.
                    endQuestion(curToken);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            Toast.makeText(context, "未登录不能结束该话题", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 结束话题
     */
    private void endQuestion(String token) {
        String url = "https://api.portal.example/index.php/Api/Hotchat/closeHotchat";
        // Sends the topic id, with headers from SJExApi.getHeaderMap.
        OkHttpUtils.get().url(url)//
                .addParams("hotchat_id", hotId)//
                .headers(SJExApi.getHeaderMap(context))
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int code, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Status "1" hides the same views as a finished topic, status "0" shows the
                    // server's info text, and any other status changes nothing. A missing key or a
                    // non-JSON body throws and shows the failure toast.
                    if (object.get("status").toString().equals("1")) {
                        ll_detail_buttons.setVisibility(View.GONE);//隐藏按钮
                        tv_question_ing.setVisibility(View.GONE);//隐藏 话题状态
                    } else if (object.get("status").toString().equals("0")) {
                        Toast.makeText(context, object.get("info").toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "结束话题失败",
                            Toast.LENGTH_SHORT).show();
                }


            }
        });

    }

    /**
     * listview刷新的适配器
     */
    public class QuestionDetailAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public QuestionDetailAdapter(Context context) {
            // The inflater comes from the given context, but rows are bound from the activity's
            // beanList rather than from data passed in.
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return beanList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View holder pattern: a new row stores its looked-up views as its tag, and a recycled
            // row reads them back instead of searching the layout again.
            Hodor hodor = new Hodor();
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapter_question_detail_item2, parent, false);
                hodor.contentText = convertView.findViewById(R.id.tv_comment_qt_content);
                hodor.creatTime = convertView.findViewById(R.id.tv_question_time);
                hodor.iv_role = convertView.findViewById(R.id.iv_role);
                hodor.view_last = convertView.findViewById(R.id.view_last);
                hodor.one = convertView.findViewById(R.id.iv_comment_qt_one);
                hodor.two = convertView.findViewById(R.id.iv_comment_qt_two);
                hodor.three = convertView.findViewById(R.id.iv_comment_qt_three);
                hodor.photoArea = convertView.findViewById(R.id.ll_quest_photo_area);
                convertView.setTag(hodor);
            } else {
                hodor = (Hodor) convertView.getTag();
            }
            //根据position得到list中对应的Bean对象
            final CommentBean bean = beanList.get(position);

            //bean各项初始化
            hodor.iv_role.setImageResource(bean.role.equals("1") ? R.drawable.comment_oval_bg : R.drawable.answer_oval_bg);
            // The divider is hidden only on the last row. With 3 rows, position 2 gives 2 + 1 ==
            // 3, so view_last becomes INVISIBLE and keeps its space in the layout.
            hodor.view_last.setVisibility(beanList.size() == position + 1 ? View.INVISIBLE : View.VISIBLE);
            hodor.contentText.setText(bean.qtContent);
            hodor.creatTime.setText(bean.qtTime);
            //显示图片
            if (!TextUtils.isEmpty(bean.qt1)) {
                // qt1 decides whether the photo area shows at all; without it, qt2 and qt3 are
                // never looked at.
                hodor.photoArea.setVisibility(View.VISIBLE);
                Glide.with(context).load(bean.qt1)
                        .apply(new RequestOptions().centerCrop()).into(hodor.one);
                if (!TextUtils.isEmpty(bean.qt2)) {
                    Glide.with(context).load(bean.qt2)
                            .apply(new RequestOptions().centerCrop()).into(hodor.two);
                } else {
                    // A missing second or third photo gets a plain colour drawable, so a recycled
                    // row does not keep showing an image from an earlier row.
                    hodor.two.setImageDrawable(new ColorDrawable(context.getResources()
                            .getColor(R.color.sj_ffffff)));
                }
                if (!TextUtils.isEmpty(bean.qt3)) {
                    Glide.with(context).load(bean.qt3)
                            .apply(new RequestOptions().centerCrop()).into(hodor.three);
                } else {
                    hodor.three.setImageDrawable(new ColorDrawable(context.getResources()
                            .getColor(R.color.sj_ffffff)));
                }
            } else {
                hodor.photoArea.setVisibility(View.GONE);
            }

            // Tapping anywhere in the photo area opens the preview with the row's full photo list.
            // The listener is set again on every bind, so it always refers to the current bean.
            hodor.photoArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReplyPicPreviewActivity.class);
                    intent.putStringArrayListExtra("showlist", bean.arrayQuestPhoto);
                    intent.putExtra("simple", "1");
                    context.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    // 列表项的控件缓存
    class Hodor {
        TextView contentText;
        TextView creatTime;
        ImageView one;
        ImageView two;
        ImageView three;
        LinearLayout photoArea;
        ImageView iv_role;
        View view_last;
    }
}
