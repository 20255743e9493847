/*
 * Member settings screen for one enterprise. initData reads "ent_id" from the "loginInfo" JSON
 * stored at login, then getMemberState fetches the user's phone and admin flag. Only after that
 * does requestList choose between the approved and the pending member list, using the intent's
 * "status" extra. The isAdmin field is shared state: getMemberState writes it, and the list
 * loaders and buildList read it, so the list must be requested after the admin check. The delete,
 * rename and invite calls reload the list or remove the invite row on success, while accepting a
 * membership closes the screen with result 1.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.adapters.ESPMemberAdapter;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.StaticListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESPMemberActivity extends BaseActivity {
    private TextView mTvLeft;//标题左侧文字
    private TextView mTvTitle;//标题
    private TextView mTvName;//用户手机号
    private TextView mTvIsAdmin;//管理员标签
    private TextView mTvAdd;//添加成员
    private StaticListView mLv;//listview

    /**
     * Empty until initData parses loginInfo. It is used only in the approved-list query string.
     */
    private String ent_id = "";//企业id
    /**
     * Stays false unless the admin check succeeds with "admin" equal to "1".
     */
    private boolean isAdmin = false;//是否是管理员
    private ESPMemberAdapter adapter;
    /**
     * Non-null while the invite row is shown as a list footer. It is cleared after a successful
     * invite.
     */
    private View addView = null;//添加成员item
    /**
     * Replaced wholesale on every reload by buildList.
     */
    private JSONArray array;//列表


    @Override
    public int getLayoutResID() {
        return R.layout.activity_espmember;
    }

    @Override
    protected void initData() {
        try {
            // If the stored text does not parse or has no "ent_id", the catch block swallows the
            // error and getMemberState never runs, so the screen stays empty.
            JSONObject json = new JSONObject(SJExApi.getSP(context, "loginInfo"));
            ent_id = json.getString("ent_id");
            getMemberState();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initView() {
        mTvLeft = find(R.id.tv_header_left);
        mTvTitle = find(R.id.tv_header_middle);
        mTvTitle.setText("成员设置");

        mTvName = find(R.id.tv_espmember_name);
        mTvIsAdmin = find(R.id.tv_espmember_isadmin);
        mTvAdd = find(R.id.tv_espmember_add);
        mLv = find(R.id.lv_espmember);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initListener() {
        mTvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the header button returns result 1, the same code used after
                // accepting a membership.
                setResult(1);
                finish();
            }
        });


    }

    /**
     * 请求列表
     */
    public void requestList(){
        // Only status 1 selects the approved list. Any other value, including the default -1 when
        // the extra is missing, loads the pending list.
        if (getIntent().getIntExtra("status", -1) == 1) {
            getMemberlistIfChecked();//是已审核,查询已审核通过的成员列表
        } else {
            getMemberlistNotChecked();//是未审核,查询未审核通过的成员列表
        }
    }

    /**
     * 查询是否是管理员
     */
    public void getMemberState() {
        OkHttpUtils
                .get()
                .url("https://api.example/index.php/Api/MemberSetting/mask")
                .headers(SJExApi.getHeaderMap(context))
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return response.body().string();
                    }

                    @Override
                    public void onError(Call call, Exception e, int code, int id) {
                        // A failed admin check still loads the list, with isAdmin left at its
                        // current value (false unless an earlier check set it), so the user sees
                        // it as a non-admin.
                        requestList();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            mTvName.setText(jsonObject.getString("phone"));

                            // The flag is compared as the string "1"; any other value counts as
                            // non-admin.
                            if (jsonObject.getString("admin").equals("1")) {//管理员:1,非管理员0
                                isAdmin = true;
                                mTvIsAdmin.setVisibility(View.VISIBLE);
                            } else {
                                isAdmin = false;
                                // INVISIBLE rather than GONE keeps the label's space in the
                                // layout, so the header does not shift.
                                mTvIsAdmin.setVisibility(View.INVISIBLE);
                            }
                            // The list is requested after isAdmin is set so that the adapter
                            // receives the correct flag. If parsing the reply throws, no list is
                            // requested at all.
                            requestList();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * 查询已审核通过的成员列表
     */
    public void getMemberlistIfChecked() {
        OkHttpUtils
                .get()
                .url("https://api.example/index.php/Api/MemberSetting/member?ent=" + ent_id)
                .headers(SJExApi.getHeaderMap(context))
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return response.body().string();
                    }

                    // Failures are ignored, so the list shown before the call, if any, stays as it
                    // was.
                    @Override
                    public void onError(Call call, Exception e, int code, int id) {

                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        Log.e("memberchecked", response.toString());
                        try {
                            // The list is rebuilt before the add button is set up, so a parse
                            // failure leaves the add button untouched.
                            buildList(new JSONArray(response.toString()), isAdmin);

                            if (isAdmin) {//管理员,添加成员
                                mTvAdd.setVisibility(View.VISIBLE);
                                // Each reload sets this listener again. setOnClickListener
                                // replaces the earlier one, so handlers do not stack.
                                mTvAdd.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Checking the footer count keeps taps from adding a
                                        // second invite row. The row goes away only after an
                                        // invite succeeds.
                                        if (mLv.getFooterViewsCount() == 0) {
                                            addView= LayoutInflater.from(context).inflate(R.layout.item_espmember_add, null, false);
                                            final EditText et = (EditText) addView.findViewById(R.id.et_espmember_add);
                                            TextView tvAdd = (TextView) addView.findViewById(R.id.tv_espmember_add);

                                            tvAdd.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // An empty phone field sends nothing and gives the
                                                    // user no feedback.
                                                    if (!et.getText().toString().isEmpty()) {
                                                        inviteMember(et.getText().toString());
                                                    }
                                                }
                                            });
                                            mLv.addFooterView(addView);

                                        }
                                    }
                                });
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


    /**
     * 查询未审核通过的成员列表
     */
    public void getMemberlistNotChecked() {
        OkHttpUtils
                .get()
                .url("https://api.example/index.php/Api/MemberSetting/enterprise")
                .headers(SJExApi.getHeaderMap(context))
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return response.body().string();
                    }

                    @Override
                    public void onError(Call call, Exception e, int code, int id) {

                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        Log.e("memberNotchecked", response.toString());
                        try {

                            // Unlike the approved list, this request carries no enterprise id; it
                            // relies on the headers alone.
                            buildList(new JSONArray(response.toString()), isAdmin);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Every reload builds a new adapter instead of updating the old one. The status extra and the
     * admin flag are passed through unchanged.
     */
    public void buildList(JSONArray jsonArray, boolean isAdmin){
        array = jsonArray;
        adapter = new ESPMemberAdapter(context, array, getIntent().getIntExtra("status", -1), isAdmin);
        mLv.setAdapter(adapter);
    }

    /**
     * 删除用户
     */
    public void adminDeleteMember(String id) {
        // The member id is appended to the URL path, and the request has no body.
        OkHttpUtils.delete()
                .url("https://api.example/index.php/Api//MemberSetting/member/" + id)
                .headers(SJExApi.getHeaderMap(context))
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return response.body().string();
                    }

                    @Override
                    public void onError(Call call, Exception e, int code, int id) {

                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        SJExApi.toast(context, "删除成功");
                        // Reloading through requestList keeps the same list type, because the
                        // status extra does not change.
                        requestList();
                    }
                });
    }
    /**
     * 删除未审核通过的成员
     */
    public void notCheckedDelete(String id) {

        // Pending entries are deleted from the enterprise endpoint by id in the path, which is
        // separate from the member endpoint used for approved members.
        OkHttpUtils.delete()
                .url("https://api.example/index.php/Api/MemberSetting/enterprise/" + id)
                .headers(SJExApi.getHeaderMap(context))
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return response.body().string();
                    }

                    @Override
                    public void onError(Call call, Exception e, int code, int id) {

                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        SJExApi.toast(context, "删除成功");
                        requestList();
                    }
                });
    }

    /**
     * 同意成员关系
     */
    public void notCheckedAccept(String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The id passed in is sent under the key "ent".
            jsonObject.put("ent", id);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            OkHttpUtils
                    .put()
                    .url("https://api.example/index.php/Api/MemberSetting/enterprise/")
                    .requestBody(body)
                    .headers(SJExApi.getHeaderMap(context))
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            return response.body().string();
                        }

                        @Override
                        public void onError(Call call, Exception e, int code, int id) {

                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            SJExApi.toast(context, "已同意");
                            // Accepting a membership closes the screen with result 1 instead of
                            // reloading the list.
                            setResult(1);
                            finish();
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改用户别名
     */
    public void editMember(String id, String nickname) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The rename sends the id and the new nickname together in one JSON body via PUT, and
            // the list is reloaded when it succeeds.
            jsonObject.put("id", id);
            jsonObject.put("nickname", nickname);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            OkHttpUtils
                    .put()
                    .url("https://api.example/index.php/Api/MemberSetting/member")
                    .requestBody(body)
                    .headers(SJExApi.getHeaderMap(context))
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            return response.body().string();
                        }

                        @Override
                        public void onError(Call call, Exception e, int code, int id) {

                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            SJExApi.toast(context, "修改成功");
                            requestList();
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送邀请(仅管理员)
     */
    private void inviteMember(String phone) {
        // The invite sends the phone number as a form parameter, unlike the JSON bodies used for
        // rename and accept.
        OkHttpUtils
                .post()
                .url("https://api.example/index.php/Api/MemberSetting/member")
                .headers(SJExApi.getHeaderMap(context))
                .addParams("phone", phone)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return response.body().string();
                    }

                    @Override
                    public void onError(Call call, Exception e, int code, int id) {
                        // Only a non-empty error message is shown; the invite row stays in place
                        // for another try.
                        String err =  e.getMessage();
                        if(err != null && !err.isEmpty()) SJExApi.toast(context, err);
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                        SJExApi.toast(context, "发送邀请成功");
                        // Removing the footer brings the footer count back to 0, so the next tap
                        // on the add button inflates a fresh invite row.
                        mLv.removeFooterView(addView);
                        addView=null;

                    }
                });
    }
}
