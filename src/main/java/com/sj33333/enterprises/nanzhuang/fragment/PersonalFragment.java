/*
 * Personal center screen that shows either a login panel or the user's data panel, depending on
 * whether a token is stored under curToken. User info comes from the Session cache if present.
 * Otherwise it comes from the server when online, or from the JSON saved after the last good
 * fetch. The account's area_id is then compared with the stored current_id to decide whether the
 * user is a local resident. That flag, through displayPersonalInfo, controls the avatar,
 * contribution row, file entry and mailbox. initView fills the view fields that initData,
 * initListener and displayPersonalInfo use, so it has to run before them. PostData events on
 * EventBus trigger a redraw, and the share text is loaded into three fields that the share click
 * reads later.
 */
package com.sj33333.enterprises.nanzhuang.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.utils.NetworkUtils;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.MainActivity;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.Session;
import com.sj33333.enterprises.nanzhuang.activity.LoginActivityChowing;
import com.sj33333.enterprises.nanzhuang.activity.MainActivity21;
import com.sj33333.enterprises.nanzhuang.activity.MyQuestionActivity;
import com.sj33333.enterprises.nanzhuang.activity.SettingActivity;
import com.sj33333.enterprises.nanzhuang.activity.WebActivity;
import com.sj33333.enterprises.nanzhuang.bean.UserInfoExBean;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.sj33333.enterprises.nanzhuang.utils.CreditUtil;
import com.sj33333.enterprises.nanzhuang.utils.DeviceUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes to EventBus in initData and unsubscribes in onDestroy, so each initData call needs
 * exactly one matching onDestroy.
 */
public class PersonalFragment extends BaseFragment {

    /**
     * Shown only for a local user whose party_role_mask is not "0"; see displayPersonalInfo.
     */
    LinearLayout btnMyFile;
    // 未登录布局
    LinearLayout layout_login;
    // 设置按钮
    TextView btnSetting;
    // 游客按钮
    TextView btnVisitorLogin;
    // 居民按钮
    TextView btnVillagerLogin;
    // 个人图像
    ImageView imgPersonalPic;
    // 个人名字
    TextView tvPersonalName;
    // 今日签到
    LinearLayout btnTodayLog;
    // 个人资料布局
    LinearLayout layout_PersonalData;
    // 我的提问红点
    ImageView ivMyAskRedPoint;
    // 我的提问
    LinearLayout layout_MyQuestion;
    // 我的收藏
    LinearLayout layout_MyCollect;
    // 我的贡献值
    TextView tvContribVal;
    // 我的贡献值整个布局
    RelativeLayout layout_Contrib;
    // 分享
    LinearLayout layout_AppShare;
    // 退出登录按钮
    CardView btnLogOut;

    /**
     * Copy of the stored curToken read once in initData, where an empty string means logged out;
     * click handlers reread the preference instead of using this copy.
     */
    private String token = "";
    /**
     * Share title, description and link are filled by getShareInfo's callback; until that request
     * finishes they hold empty strings, and a share tap passes those.
     */
    private String jsonTitle = "";
    private String jsonDescription = "";
    private String jsonUrl = "";
    private LinearLayout ll_mail_box;
    private TextView tvTodayLog;


    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_personal_center;
    }

    /**
     * With no token the login panel shows; with a token the user info is taken from Session, the
     * network or the saved reply, in that order, and getShareInfo runs in every case.
     */
    @Override
    protected void initData() {
        // 注册EventBus
        EventBus.getDefault().register(this);
        Logger.init("PersonalFragment");
        // context is set here before any SJExApi call, and the request callbacks and onClick all
        // use this same value.
        context = getActivity();

        // 如果登录过，显示个人资料布局
        token = SJExApi.getSP(context, "curToken");
        // Only an empty token counts as logged out; any other value is treated as a session and
        // checked through user info below.
        if (token.equals("")) {
            //用户未登录
            layout_login.setVisibility(View.VISIBLE);
            layout_PersonalData.setVisibility(View.GONE);
        } else {
            //用户已登录，判断是否联网
            UserInfoExBean userInfoExBean = Session.getUserInfoEx();


            // No cached user info in Session: fetch it when the network is up, otherwise parse the
            // reply saved by an earlier successful fetch.
            if (userInfoExBean==null){
                if (NetworkUtils.isConnected(context)){
                    SJExApi.getUserInfo(context, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int code, int id) {
                            // A failed request shows the login panel even though a token is
                            // stored.
                            layout_login.setVisibility(View.VISIBLE);
                            layout_PersonalData.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {

                                JSONObject json = new JSONObject(response);
                            // status may arrive as the string "1" or the number 1, so both are
                            // accepted; any other status leaves both panels as the layout set
                            // them.
                            if (json.has("status") && (json.get("status").equals("1") || json.get("status").equals(1))) {
                                UserInfoExBean userInfoExBean = new Gson().fromJson(response, UserInfoExBean.class);

                                // The bean and the raw reply are cached in Session so that
                                // displayPersonalInfo and the event handler can read them without
                                // another request.
                                Session.setUserInfoEx(userInfoExBean);
                                Session.setLoginJson(response);

                                // is_identity is turned into text and matched against both "1" and
                                // "1.0", so either an integer 1 or a floating 1.0 counts as a
                                // resident.
                                String str_is_identity = String.valueOf(userInfoExBean.data.get(0).is_identity);
                                if (str_is_identity.equals("1.0")||str_is_identity.equals("1")){
                                    //如果当前该用户是当前地区居民
                                    String areaId = userInfoExBean.data.get(0).area_id;
                                    String curId = SJExApi.getSP(context,"current_id");
                                    boolean isLocal = areaId.equals(curId);
                                    displayPersonalInfo(isLocal);
                                }else {//如果该当前用户不是该地区居民
                                    displayPersonalInfo(false);
                                }
                                // The raw reply is saved only after a status 1 answer, which gives
                                // the offline branch below a copy to parse.
                                SJExApi.putSP(context,"userInfoJson",response);
                            }
                            } catch (Exception e) {
                                // Any parse failure, including an empty data list reached by
                                // get(0), falls back to the login panel.
                                e.printStackTrace();
                                layout_login.setVisibility(View.VISIBLE);
                                layout_PersonalData.setVisibility(View.GONE);
                            }
                        }
                    });

                }else {
                    // Offline path: if the saved text is not valid JSON, the catch below shows the
                    // login panel.
                    String savedUserInfo = SJExApi.getSP(context,"userInfoJson");
                    try {
                        JSONObject json = new JSONObject(savedUserInfo);

                        if (json.has("status") && (json.get("status").equals("1") || json.get("status").equals(1))) {
                            // Cached in Session just as in the online path, so later events see
                            // the same bean.
                            userInfoExBean = new Gson().fromJson(savedUserInfo, UserInfoExBean.class);

                            Session.setUserInfoEx(userInfoExBean);
                            Session.setLoginJson(savedUserInfo);

                            String str_is_identity = String.valueOf(userInfoExBean.data.get(0).is_identity);
                            if (str_is_identity.equals("1.0")||str_is_identity.equals("1")){
                                //如果当前该用户是当前地区居民
                                String areaId = userInfoExBean.data.get(0).area_id;
                                String curId = SJExApi.getSP(context,"current_id");
                                boolean isLocal = areaId.equals(curId);
                                displayPersonalInfo(isLocal);
                            }else {//如果该当前用户不是该地区居民
                                displayPersonalInfo(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        layout_login.setVisibility(View.VISIBLE);
                        layout_PersonalData.setVisibility(View.GONE);
                    }
                }
            }else {
                // Session already holds user info, so no request is made and the same resident
                // test as above is applied directly.
                String str_is_identity = String.valueOf(userInfoExBean.data.get(0).is_identity);
                if (str_is_identity.equals("1.0")||str_is_identity.equals("1")){
                    //如果当前该用户是当前地区居民
                    String areaId = userInfoExBean.data.get(0).area_id;
                    String curId = SJExApi.getSP(context,"current_id");
                    boolean isLocal = areaId.equals(curId);

                    displayPersonalInfo(isLocal);
                }else {//如果该当前用户不是该地区居民
                    displayPersonalInfo(false);
                }
            }

        }
        // Share text is fetched on every initData, whether or not the user is logged in.
        getShareInfo();
    }

    @Override
    protected void initListener() {
        // Every clickable view routes to onClick, which dispatches by view id; these fields must
        // already be bound by initView.
        btnLogOut.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnTodayLog.setOnClickListener(this);
        btnVillagerLogin.setOnClickListener(this);
        btnVisitorLogin.setOnClickListener(this);
        layout_MyCollect.setOnClickListener(this);
        layout_MyQuestion.setOnClickListener(this);
        layout_Contrib.setOnClickListener(this);
        layout_AppShare.setOnClickListener(this);
        btnMyFile.setOnClickListener(this);
        ll_mail_box.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the same ids bound in initView; an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.tv_setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.tv_villager_login:
                // The resident button passes visit=false and the visitor button passes visit=true
                // to the same login screen.
                Intent intent = new Intent(context, LoginActivityChowing.class);
                intent.putExtra("visit",false);
                startActivity(intent);
                break;
            case R.id.tv_visitor_login:
                Intent intent1 = new Intent(context, LoginActivityChowing.class);
                intent1.putExtra("visit",true);
                startActivity(intent1);
                break;
            case R.id.btn_log_out:
                // logOut runs only from the positive button; the negative button or a cancel just
                // closes the dialog.
                new AlertDialog.Builder(context)
                        .setTitle("温馨提示")
                        .setMessage("是否退出当前账户？")
                        .setCancelable(true)
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logOut();
                        dialog.dismiss();
                    }
                }).create().show();
                break;
            case R.id.ll_my_question:
                // The token is read fresh so a login made after initData is seen;
                // TextUtils.isEmpty also treats null as logged out.
                if (TextUtils.isEmpty(SJExApi.getSP(context, "curToken"))) {
                    Toast.makeText(context, "请先登录，再浏览我的提问", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(context, MyQuestionActivity.class));
                }
                break;
            case R.id.ll_my_collect_cho:
                //如果没有登录则进入登录界面
                if (getSP("curToken").equals("")){
                    Toast.makeText(context, "您还没有登录！", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, LoginActivityChowing.class));
                }else {
                    Intent intent2 = new Intent(context, MainActivity.class);
                    intent2.putExtra("isCollect", true);
                    startActivity(intent2);
                }
                break;
            case R.id.rl_my_contribution:
                // Opens the contribution rules page in WebActivity, flagged with the isFromMyPoint
                // extra.
                Intent intent5 = new Intent(context, WebActivity.class);
                intent5.putExtra("title", "贡献值详情");
                intent5.putExtra("isFromMyPoint", true);
                intent5.putExtra("url", "http://portal.example/index.php/Api/Integration/rulePage");
                startActivity(intent5);
                break;
            case R.id.ll_app_share:
                // The host activity must be a MainActivity21 for this cast to succeed; the share
                // uses the fields set by getShareInfo plus a bundled icon.
                MainActivity21 activity21 = (MainActivity21) context;
                activity21.setShare(jsonTitle, jsonDescription, new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_fang)), jsonUrl);
                activity21.openShare();
                break;
            case R.id.btn_today_log:
                // Any parsed reply marks the day as signed in and disables the button, because a
                // non-1 status is shown as already signed; a network error changes nothing, so the
                // user can tap again.
                new CreditUtil(context).addCredit("1", new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int code, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject resJson = null;
                        try {
                            resJson = new JSONObject(response);
                            // status is compared as text, so a numeric 1 and a string "1" both
                            // count as success.
                            String result = resJson.get("status").toString();
                            if (result.equals("1")) {
                                Toast.makeText(context, "今日签到成功", Toast.LENGTH_SHORT).show();
                                tvTodayLog.setText("已签到");
                                btnTodayLog.setClickable(false);
                            } else {
                                Toast.makeText(context, "当日已签到", Toast.LENGTH_SHORT).show();
                                tvTodayLog.setText("已签到");
                                btnTodayLog.setClickable(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.ll_my_file:
                Intent intent3 = new Intent(context, WebActivity.class);
                // The file page gets the area and token in its query string, and the token again
                // as the TOKEN extra.
                intent3.putExtra("url", "https://portal.example/index.php/Api/PartyMember/partymember?area_id=" + getSP("current_id") + "&token=" + getSP("curToken"));
                intent3.putExtra("title", "我的档案");
                intent3.putExtra("TOKEN", getSP("curToken"));
                startActivity(intent3);
                break;
            case R.id.ll_mail_box:
                String curToken = SJExApi.getSP(context, "curToken");
                // The mailbox needs a token; without one it shows a toast and returns from
                // onClick.
                if (curToken.equals("")) {
                    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent4 = new Intent(context, WebActivity.class);

                // The id from DeviceUtils.getUUID is sent as device_id next to the area and token.
                final String imei = DeviceUtils.getUUID(context);
                final String curId = SJExApi.getSP(context,"current_id");
                Logger.i("书记信箱传入地区id为："+curId);
                intent4.putExtra("url", "https://portal.example/index.php/Api/Secretary/mailbox?area_id=" + curId + "&token=" + curToken+"&device_id="+imei);
                intent4.putExtra("title", "书记信箱");
                intent4.putExtra("TOKEN", SJExApi.getSP(context, "curToken"));
                startActivity(intent4);
                break;
        }
    }

    /**
     * Runs on the main thread for each posted PostData and handles both keys independently, so one
     * event can trigger two redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostData event) {
        Map<String, String> map = event.getMap();
        // Missing keys become "" so the equals checks below never see null.
        String loginResult = (map.get("is_login_success") != null) ? map.get("is_login_success") : "";

        String isChange = (map.get("isChange") != null) ? map.get("isChange") + "" : "";

        // isChange="yes" redraws from Session, or shows the login panel when Session holds no user
        // info.
        if (isChange.equals("yes")){

            UserInfoExBean userInfoExBean = Session.getUserInfoEx();
            if (userInfoExBean==null){
                layout_login.setVisibility(View.VISIBLE);
                layout_PersonalData.setVisibility(View.GONE);
            }else {
                String str_is_identity = String.valueOf(userInfoExBean.data.get(0).is_identity);
                if (str_is_identity.equals("1.0")||str_is_identity.equals("1")){
                    //如果当前该用户是当前地区居民,则判断当前用户是不是属于该地区
                    String areaId = userInfoExBean.data.get(0).area_id;
                    String curId = SJExApi.getSP(context,"current_id");
                    boolean isLocal = areaId.equals(curId);

                    displayPersonalInfo(isLocal);
                }else {//如果该当前用户不是该地区居民
                    displayPersonalInfo(false);
                }
            }

        }

        // is_login_success="success" redraws only when Session holds user info; with none it
        // leaves the screen unchanged.
        if (loginResult.equals("success")) {
            UserInfoExBean userInfoExBean = Session.getUserInfoEx();
            if (userInfoExBean==null){
                return;
            }else {
                // This branch tests is_identity as a number against 1 rather than by its text
                // form.
                if (userInfoExBean.data.get(0).is_identity == 1){
                    //如果当前该用户是当前地区居民,则判断当前用户是不是属于该地区
                    String areaId = userInfoExBean.data.get(0).area_id;
                    String curId = SJExApi.getSP(context,"current_id");
                    boolean isLocal = areaId.equals(curId);

                    displayPersonalInfo(isLocal);
                }else {//如果该当前用户不是该地区居民
                    displayPersonalInfo(false);
                }
            }


        }
    }

    /**
     * 在个人中心显示个人信息
     */
    private void displayPersonalInfo(boolean isLocal) {
        // Reads the user from Session, not from a parameter, so callers must store the bean there
        // first; with none it returns and leaves the panels as they are.
        UserInfoExBean userInfoExBean = Session.getUserInfoEx();
        if (userInfoExBean==null){
            return;
        }
        // The resident image is used for local users and the visitor image otherwise.
        imgPersonalPic.setImageResource(isLocal ? R.drawable.sj_villagers : R.drawable.sj_visitors);
        String membername = userInfoExBean.data.get(0).username;
        String nickname = userInfoExBean.data.get(0).nickname;
        String mobile = userInfoExBean.data.get(0).mobile;
        //如果名字为空则展示昵称，若昵称为空则展示手机号
        if (TextUtils.isEmpty(membername)){
            membername = nickname;
        }
        if (TextUtils.isEmpty(membername)){
            membername = mobile;
        }
        // The shown name falls back from username to nickname to mobile; for example an empty
        // username with nickname "abc" shows "abc", and all three empty shows empty text.
        tvPersonalName.setText(membername);
        // 本地居民才显示贡献值
        layout_Contrib.setVisibility(isLocal ? View.VISIBLE : View.GONE);

        layout_login.setVisibility(View.GONE);
        layout_PersonalData.setVisibility(View.VISIBLE);

        btnLogOut.setVisibility(View.VISIBLE);
        // A party_role_mask of "0", or a user who is not local, hides both the file entry and the
        // mailbox; any other mask on a local user shows both.
        String partyRoleMask = userInfoExBean.data.get(0).party_role_mask;
        btnMyFile.setVisibility((partyRoleMask.equals("0") || !isLocal) ? View.GONE : View.VISIBLE);

        //判断今日是否已签到
        if (userInfoExBean.data.get(0).is_signin==1){
            tvTodayLog.setText("已签到");
            btnTodayLog.setClickable(false);
        }

        // 本地登录的党员居民才可显示书记信箱
        ll_mail_box.setVisibility((partyRoleMask.equals("0") || !isLocal) ? View.GONE : View.VISIBLE);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing pairs onPageStart here with onPageEnd in onPause.
        MobclickAgent.onPageStart("PersonalFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PersonalFragment");
    }

    @Override
    protected void initView() {
        // Binds every view field by id, using the same ids that onClick switches on.
        layout_login = (LinearLayout) find(R.id.ll_login_layout);
        btnSetting = (TextView) find(R.id.tv_setting);
        btnVisitorLogin = (TextView) find(R.id.tv_visitor_login);
        btnVillagerLogin = (TextView) find(R.id.tv_villager_login);
        imgPersonalPic = (ImageView) find(R.id.iv_personal_pic);
        tvPersonalName = (TextView) find(R.id.tv_personal_name);
        btnTodayLog = (LinearLayout) find(R.id.btn_today_log);
        layout_PersonalData = (LinearLayout) find(R.id.ll_personal_data);
        ivMyAskRedPoint = (ImageView) find(R.id.iv_personal_my_ask_red);
        layout_MyQuestion = (LinearLayout) find(R.id.ll_my_question);
        layout_MyCollect = (LinearLayout) find(R.id.ll_my_collect_cho);
        tvContribVal = (TextView) find(R.id.tv_my_contribution);
        layout_Contrib = (RelativeLayout) find(R.id.rl_my_contribution);
        layout_AppShare = (LinearLayout) find(R.id.ll_app_share);
        btnLogOut = (CardView) find(R.id.btn_log_out);
        btnMyFile = (LinearLayout) find(R.id.ll_my_file);
        tvTodayLog = (TextView) find(R.id.tv_today_login);
        ll_mail_box = (LinearLayout) find(R.id.ll_mail_box);
    }

    /**
     * 退出登录
     */
    private void logOut() {
        // 统计登出事件
        MobclickAgent.onProfileSignOff();

        // 本地党员可看到党员档案的入口
        btnMyFile.setVisibility(View.GONE);
        // The screen is reset first, then stored keys are deleted, then the Session user map is
        // cleared, and the server call comes last.
        layout_login.setVisibility(View.VISIBLE);
        layout_PersonalData.setVisibility(View.GONE);
        btnLogOut.setVisibility(View.GONE);
        //信箱和贡献值都隐藏
        ll_mail_box.setVisibility(View.GONE);
        layout_Contrib.setVisibility(View.GONE);
        // Stored login state is dropped key by key before the server is told.
        delete("curToken");
        delete("curId");
        // 删除或清零状态
        delete("visit");
        delete("is_identity");
        delete("identityAreaId");
        delete("userInfoJson");

        Session.setUserInfoMap(null);
        Session.getLoginResult();
        // Session user info is still set at this point and supplies the token for the server
        // logout; with none, the method stops after the local reset.
        UserInfoExBean userInfoExBean = Session.getUserInfoEx();
        if (userInfoExBean==null)return;
        // Both callbacks show the same toast and clear Session user info, so the local logout
        // finishes whether the server call succeeds or fails.
        OkHttpUtils.get()
                .headers(SJExApi.getHeaderMap(context))
                .url("http://portal.example/index.php/Api/Member/logout")
                .addParams("token", userInfoExBean.data.get(0).token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int code, int id) {
                        SJExApi.toast(context, "已退出");
                        Session.setUserInfoEx(null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        SJExApi.toast(context, "已退出");
                        Session.setUserInfoEx(null);
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Removes the EventBus subscription made in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void getShareInfo() {
        // Loads share text for the stored current_id. An error, an unparsable reply or a status
        // other than numeric 1 sets fixed defaults. Status 1 without data keeps the current
        // values, and with data each missing key falls back to its own default.
        OkHttpUtils.get()
                .url("http://portal.example/index.php/Api/AppShare/index")
                .headers(SJExApi.getHeaderMap(context))
                .addParams("area_id", SJExApi.getSP(context, "current_id"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int code, int id) {
                        // The default title, description and link are set on any request error.
                        if (e != null) {
                            e.printStackTrace();
                        }
                        jsonTitle = "一门通APP";
                        jsonDescription = "一门通APP下载地址\n" + "http://download.example/yimentong";
                        jsonUrl = "http://download.example/yimentong";
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.i("分享json" + response);
                        //解析:没有status或status不为1则使用默认分享。status=1时若有data则解析data，没有data则保持原值。
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only a numeric 1 passes here; a string "1" takes the default branch,
                            // unlike the user info checks above.
                            if (json.has("status") && json.get("status").equals(1)) {
                                if (!json.has("data")) {
                                    // Without data the fields keep what they held, which is empty
                                    // strings on the first load.
                                    return;
                                }
                                try {
                                    JSONArray jsArray = (JSONArray) json.get("data");
                                    // Only the first entry is used; an empty array or a value of
                                    // the wrong type throws into the inner catch, which restores
                                    // all three defaults.
                                    JSONObject share = (JSONObject) jsArray.get(0);
                                    if (share.has("title")) {
                                        jsonTitle = share.get("title").toString();
                                        Logger.i("分享标题：" + share.get("title").toString());
                                    } else jsonTitle = "一门通APP";
                                    if (share.has("description")) {
                                        jsonDescription = share.get("description").toString();
                                        Logger.i("分享描述：" + share.get("description").toString());
                                    } else
                                        jsonDescription = "一门通APP下载地址\n" + "http://download.example/yimentong";
                                    if (share.has("url")) {
                                        jsonUrl = share.get("url").toString();
                                        Logger.i("分享链接：" + share.get("url").toString());
                                    } else jsonUrl = "http://download.example/yimentong";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonTitle = "一门通APP";
                                    jsonDescription = "一门通APP下载地址\n" + "http://download.example/yimentong";
                                    jsonUrl = "http://download.example/yimentong";
                                }
                            } else {
                                jsonTitle = "一门通APP";
                                jsonDescription = "一门通APP下载地址\n" + "http://download.example/yimentong";
                                jsonUrl = "http://download.example/yimentong";
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            jsonTitle = "一门通APP";
                            jsonDescription = "一门通APP下载地址\n" + "http://download.example/yimentong";
                            jsonUrl = "http://download.example/yimentong";
                        }
                    }
                });
    }
}
