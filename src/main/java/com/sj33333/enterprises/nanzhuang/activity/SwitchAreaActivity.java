/*
 * Lets the user pick a village from a three-level area tree (district, town, village) downloaded
 * from a server, or find one by name, and then saves the choice. initData resets the shared state
 * and calls getData. getData fetches every area, and a worker thread splits them by level into the
 * static lists and the name lists before posting to handler. On the main thread, handler fills the
 * three WheelViews and installs cascading listeners: choosing a district refills towns and
 * villages, and choosing a town refills villages. Every change updates target_village and
 * target_village_id and the label. Confirm saves those two values to preferences, registers for
 * push and posts an EventBus change event.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.bean.LocationBean;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.sj33333.enterprises.nanzhuang.views.WheelView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class SwitchAreaActivity extends BaseActivity {
    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.et_search)
    EditText etSearch;
    @InjectView(R.id.iv_search_bg)
    ImageView ivSearchBg;
    @InjectView(R.id.tv_location_name)
    TextView textView;
    @InjectView(R.id.main_wv1)
    WheelView wheelView1;
    @InjectView(R.id.main_wv2)
    WheelView wheelView2;
    @InjectView(R.id.main_wv3)
    WheelView wheelView3;
    @InjectView(R.id.btn_confirm_area)
    TextView btnConfirmArea;
    /**
     * Areas grouped by level ("3" districts, "4" towns, "5" villages). The lists are static, so
     * they outlive the activity, and initData must clear them or a second visit would append a
     * second copy of the tree.
     */
    private static List<LocationBean> listLevel3 = new ArrayList<>();
    private static List<LocationBean> listLevel4 = new ArrayList<>();
    private static List<LocationBean> listLevel5 = new ArrayList<>();
    /**
     * qu and qu_id run in parallel, with qu_id at index i holding the id of the district named at
     * qu index i. zhen and chun hold the names currently shown in the second and third columns.
     */
    private List<String> qu = new ArrayList<>();
    private List<String> qu_id = new ArrayList<>();
    private List<String> zhen = new ArrayList<>();
    private List<String> chun = new ArrayList<>();
    /**
     * The currently chosen village; confirm refuses to save while the id is null.
     */
    private static String target_village;
    private static String target_village_id;//目标村id

    /**
     * These hold id followed by name, so an area with id "12" and name "Dongcun" gives
     * "12Dongcun".
     */
    private static String target_qu;
    private static String target_zhen;
    private static String target_cun;
    /**
     * The third column's listener matches a village name only among children of this town id, so a
     * village sharing its name with one under another town is not picked by mistake.
     */
    private static String target_zhen_id;//第三栏所列村的镇id
    /**
     * True only when the activity was opened from the splash with "1"; it is passed on to
     * SJExApi.forPush on confirm.
     */
    private boolean isFirstSelectArea;

    private ArrayList<LocationBean> allLocationBean;
    private static final String TAG = "SwitchAreaActivity";

    /**
     * Page tracking for analytics starts here and is ended in onPause, so the two calls must stay
     * paired.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SwitchAreaActivity"); //统计页面
        MobclickAgent.onResume(this); //注意：友盟是需要在Resume方法中编写此行代码
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SwitchAreaActivity"); //注意：友盟是需要在Pause方法中编写此行代码
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initData() {
        PushAgent.getInstance(context).onAppStart();
        String isFromSplash = getIntent().getStringExtra("isFromSplash");
        // INVISIBLE hides the back button but keeps its space in the layout, so a first-time user
        // cannot leave without choosing.
        if(isFromSplash != null && isFromSplash.equals("1")) {
            btnBack.setVisibility(View.INVISIBLE);
            isFirstSelectArea = true;
        }

        wheelView1 = (WheelView) findViewById(R.id.main_wv1);
        wheelView2 = (WheelView) findViewById(R.id.main_wv2);
        wheelView3 = (WheelView) findViewById(R.id.main_wv3);
        textView = (TextView) findViewById(R.id.tv_location_name);
        wheelView1.setOffset(2);
        wheelView2.setOffset(2);
        wheelView3.setOffset(2);

        // Resets the static lists and the name lists before getData refills them, because getData
        // appends to them.
        listLevel3.clear();
        listLevel4.clear();
        listLevel5.clear();
        qu.clear();
        qu_id.clear();
        zhen.clear();
        chun.clear();
        // No village is chosen until the tree has loaded.
        target_village = null;
        target_village_id = null;

        // getData is asynchronous, so the wheels stay empty until handler runs.
        getData();

    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //设置第一个选项卡的数值
            wheelView1.setItems(qu);
            //设置第二个选项卡的数值
            //需要循环找到次级地区，然后再去找次级地区下的次级地区
            zhen.clear();
            String base_id = null;   //保存第一个一级地区的id
            for(LocationBean bean : listLevel3){
                // The first level-3 bean whose name equals the first listed district supplies the
                // district id; the district's other names are not checked.
                if(bean.area_name.equals(qu.get(0))){
                    base_id = bean.id;
                    target_qu = base_id + qu.get(0);
                    break;
                }
            }
            //找到了它下属的地区
            for(LocationBean bean : listLevel4){
                if(bean.pid.equals(base_id)){
                    zhen.add(bean.area_name);
                }
            }
            wheelView2.setItems(zhen);
            // base_id is reset so that, when the district has no towns, it stays null, no village
            // pid equals it, and the village column stays empty.
            base_id = null;
            if(zhen.size() > 0) {
                for (LocationBean bean : listLevel4) {
                    //找到了zhen.get(0)的id就break掉
                    if (bean.area_name.equals(zhen.get(0))) {
                        base_id = bean.id;
                        target_zhen = base_id + zhen.get(0);
                        target_zhen_id = base_id;
                        break;
                    }
                }
            }

            //在第三个栏目中遍历出第二级区域下的村
            for(LocationBean bean : listLevel5){
                //如果该区域的父级id跟第二级区域的id相同
                if(bean.pid.equals(base_id)){
                    chun.add(bean.area_name);
                }

            }
            // Matches on both parent and name so the chosen id is that of the first listed village
            // under this town, even if another town has a village of the same name.
            for(LocationBean bean : listLevel5){
                if(!chun.isEmpty() && bean.pid.equals(base_id) && bean.area_name.equals(chun.get(0))){
                    target_cun = bean.id + chun.get(0);
                    target_village = chun.get(0);
                    target_village_id = bean.id;
                    break;
                }
            }
            // With no villages, target_village is still null here and the label shows empty text.
            textView.setText(target_village);
            wheelView3.setItems(chun);

            //为第一个选项卡栏到监听事件
            wheelView1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

                @Override
                public void onSelected(int selectedIndex, String item) {
                    //  需要循环找到次级地区，然后再去找次级地区下的次级地区
                    zhen.clear();
                    // This local base_id first holds the district id and is then overwritten with
                    // the first town's id before villages are searched.
                    String base_id = null;
                    for(LocationBean bean : listLevel3){
                        if(bean.area_name.equals(item)){   //如果地区名等于点击的地区名，
                            base_id = bean.id;
                            target_qu = bean.id + item;
                            break;
                        }
                    }
                    //找到了它下属的地区
                    for(LocationBean bean : listLevel4){
                        if(bean.pid.equals(base_id)){
                            zhen.add(bean.area_name);
                        }
                    }
                    wheelView2.setItems(zhen);

                    // The village column is cleared before refilling so that villages from the
                    // previously chosen district do not remain.
                    chun.clear();
                    //点击完第一个选项卡后寻找到第二个选项卡的第一个选项下辖的地区
                    for(LocationBean bean : listLevel4){
                        Log.i(TAG, "找镇id");
                        // A district without towns leaves the village column empty.
                        if(!zhen.isEmpty() && bean.area_name.equals(zhen.get(0))){
                            base_id = bean.id;
                            target_zhen = bean.id + bean.area_name;
                            target_zhen_id = base_id;
                            break;
                        }
                    }
                    for(LocationBean bean : listLevel5){
                        Log.i(TAG, "找村");
                        if(bean.pid.equals(base_id)) {
                            chun.add(bean.area_name);
                            Log.i(TAG, "找到了一个村");
                        }
                    }
                    // With no villages, no village is chosen, so confirm saves nothing.
                    if(chun.size() > 0){
                        for(LocationBean bean : listLevel5){
                            Log.i(TAG, "找镇id");
                            if(bean.pid.equals(base_id) && bean.area_name.equals(chun.get(0))){
                                target_cun = bean.id + bean.area_name;
                                target_village = bean.area_name;
                                target_village_id = bean.id;
                                break;
                            }
                        }
                    } else {
                        // Placeholder text; target_village and target_village_id are nulled, which
                        // is what blocks confirm.
                        target_cun = "  无";
                        target_village = null;
                        target_village_id = null;
                    }

                    wheelView3.setItems(chun);
                    textView.setText(target_village);
                }
            });

            // Picking a town looks it up by name, so if two districts have a town of the same
            // name, the first one in listLevel4 wins. It then refills villages and chooses the
            // first one.
            wheelView2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    chun.clear();
                    String base_id = null;
                    for(LocationBean bean : listLevel4){
                        if(bean.area_name.equals(item)){   //如果地区名等于点击的地区名，
                            base_id = bean.id;
                            target_zhen = bean.id + bean.area_name;
                            target_zhen_id = base_id;
                            break;
                        }
                    }
                    for(LocationBean bean : listLevel5){
                        if(bean.pid.equals(base_id)) {
                            chun.add(bean.area_name);
                        }
                    }
                    if(chun.size() > 0){
                        for(LocationBean bean : listLevel5){
                            if(bean.pid.equals(base_id) && bean.area_name.equals(chun.get(0))){
                                target_cun = bean.id + bean.area_name;
                                target_village = bean.area_name;
                                target_village_id = bean.id;
                                break;
                            }
                        }
                    } else {
                        target_cun = "  无 ";
                        target_village = null;
                        target_village_id = null;
                    }
                    textView.setText(target_village);
                    wheelView3.setItems(chun);
                }
            });
            // Matching is by name among the villages of the town the column lists.
            wheelView3.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    //item是村名
                    for(LocationBean bean : listLevel5){
                        // When no village under target_zhen_id carries the name, the previous
                        // choice stays and the label is reset to it.
                        if(bean.pid.equals(target_zhen_id) && item.equals(bean.area_name)){
                            target_cun = bean.id + item;
                            target_village = item;
                            target_village_id = bean.id;
                            break;
                        }
                    }
                    textView.setText(target_village);
                }
            });
        }
    };

    /**
     * Handles clicks on the back, confirm and search views, which the view injector wires to this
     * method.
     */
    @OnClick({R.id.btn_back, R.id.btn_confirm_area, R.id.iv_search_bg})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm_area:
                // The id is null before the tree loads, after picking a district or town without
                // villages, and at the start of each visit, since initData nulls it.
                if(target_village_id == null) {
                    Toast.makeText(context, R.string.sj_please_select_area, Toast.LENGTH_SHORT).show();
                    break;
                }
                Toast.makeText(context, "选择地区成功", Toast.LENGTH_SHORT).show();
                // commit writes synchronously under "current_id" and "curVillageName" in the
                // "config" file before push registration and the change event run. The activity
                // stays open afterwards.
                SharedPreferences.Editor edit = getSharedPreferences("config", MODE_PRIVATE).edit();
                edit.putString("current_id", target_village_id).putString("curVillageName", target_village).commit();
                SJExApi.forPush(context, target_village_id, isFirstSelectArea);
                // Subscribers receive a PostData carrying isChange=yes to learn that the area
                // changed.
                EventBus.getDefault().post(new PostData().add("isChange", "yes"));
                break;
            case R.id.iv_search_bg:
                // Searches all villages and takes the first whose whole name appears in the typed
                // text. For example, typed "Dongcun Road" matches a village named "Dongcun", but
                // typed "Dong" does not. The wheels and target_zhen_id are left unchanged, and
                // only the label and the village id and name are updated.
                String villageNameSearch = etSearch.getText().toString().trim();
                boolean isQuery = false;
                for (LocationBean bean : listLevel5) {
                    if (villageNameSearch.contains(bean.area_name)) {
                        textView.setText(bean.area_name);
                        target_village = bean.area_name;
                        target_village_id = bean.id;
                        isQuery = true;
                        break;
                    }
                }
                if(!isQuery) Toast.makeText(context, "没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
                break;

        }

    }
    public boolean checkLogin(){
        // Returns false when the stored "curToken" preference equals the empty string, and true
        // otherwise.
        if(SJExApi.getSP(context, "curToken").equals("")){
            return false;
        }else{
            return true;
        }
    }
    /**
     * Downloads the whole area tree in one request, using SJExApi's header map.
     */
    public void getData() {
        //首先获取全部的地区列表
        String url = "http://api.example/index.php/Api/Area/getAllArea";
        OkHttpUtils
                .get()
                .url(url)
                .headers(SJExApi.getHeaderMap(context))
                .build()
                .execute(new StringCallback() {
                    // On error the wheels stay empty and the user is told.
                    @Override
                    public void onError(Call call, Exception e, int code, int id) {
                        // The lists stay empty, so the wheels show nothing and confirm keeps
                        // refusing.
                        Toast.makeText(context, "获取地区失败,请稍后再试!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        //解析数据，并且填入到list中
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //先将返回的"data"部分提取出来
                                Map<String, Object> map = new Gson().fromJson(response, new TypeToken<Map<String, Object>>() {
                                }.getType());
                                //取出字段data
                                ArrayList<Map<String,String>> json = (ArrayList<Map<String, String>>) map.get("data");

                                allLocationBean = new ArrayList<>();
                                //将json里的键值对，转化为bean，并存放在list中
                                for (Map m : json){
                                    LocationBean b = new LocationBean();
                                    // Every entry must carry all seven keys; a missing one makes
                                    // toString throw, which ends the thread before handler is
                                    // notified.
                                    b.level = m.get("level").toString();
                                    b.area_name = m.get("area_name").toString();
                                    b.area_sign = m.get("area_sign").toString();
                                    b.has_child = m.get("has_child").toString();
                                    b.name_en = m.get("name_en").toString();
                                    b.id = m.get("id").toString();
                                    b.pid = m.get("pid").toString();
                                    allLocationBean.add(b);
                                }
                            /*
                            设置3个三个地区栏
                              首先给第一个地区栏填充数值
                            */
                                for(LocationBean bean : allLocationBean){
                                    if(bean.level.equals("3")){ //如果其实地区是"区级"，则添加到第一个地区栏
                                        listLevel3.add(bean);   //选中时需要修改第二和第三个地区的选项
                                        qu.add(bean.area_name);
                                        qu_id.add(bean.id);
                                    } else if(bean.level.equals("4")) { //添加到第二个地区栏
                                        listLevel4.add(bean);
                                    } else if(bean.level.equals("5")) {  //添加到第三个地区栏
                                        listLevel5.add(bean);
                                    }
                                }
                                // Hands control to handler once all lists are filled, so the
                                // wheels never see a half-built tree.
                                handler.sendEmptyMessage(111);
                            }
                        }).start();
                    }

                });

    }

    @Override
    protected void initView() {
        // Binds the @InjectView fields and the @OnClick method through the view injector.
        ButterKnife.inject(this);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_switch_area;
    }

    /**
     * The wheel listeners are installed in handler once data has arrived, not here.
     */
    @Override
    protected void initListener() {

    }



}
