/*
 * Shows an enterprise certification form whose behaviour depends on the integer "status" read from
 * the launching intent. Status 0 and 3 leave the form editable, while 1 and 2 lock it. initData
 * reads the enterprise id from the stored "loginInfo" JSON, fetches the industry list (cached
 * under "localType") and the existing enterprise record, and fills the form with them. Two
 * pictures are picked through a gallery/camera chooser and kept as local paths in upload1/upload2,
 * chosen by the slot in pos; they are sent with the text fields as a multipart POST. A DELETE of
 * the record either resets the form (status 2) or is followed by a new submit (status 3).
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.adapters.ESPCheckTypeAdapter;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.utils.FileUtils;
import com.sj33333.enterprises.nanzhuang.utils.ImageUtil;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.DownDialog;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.TypeDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners, network callbacks and onActivityResult all share status, type, pos and the two upload
 * paths, so they must stay consistent with one another.
 */
public class ESPCheckActivity extends BaseActivity {

    private TextView mTvLeft, mTvRight, mTvTitle;
    private TextView mTvSubmit;
    private TextView mTvType;
    private EditText mEtName, mEtPhone, mEtCsr, mEtAddress, mEtDes;
    private ImageView mIvUp1, mIvDel1, mIvUp2, mIvDel2;

    private ESPCheckTypeAdapter adapter;//类型选择器适配器

    /**
     * 0 is also used as the editable empty-form state and is assigned after a successful cancel.
     * initView stores -1 when the intent has no "status"; then the picture and submit buttons do
     * nothing and the header back button just finishes.
     */
    private int status;//1已认证2待认证3认证失败
    /**
     * Holds the position chosen in the type dialog and sent as type_id. A value below zero makes
     * isFormIncomplete return true.
     */
    private int type = -1;//行业id

    /**
     * Local file paths of the certificate and logo pictures, where the empty string means no
     * picture. Images loaded from the server in initData only fill the image views and leave these
     * empty, so the form still counts them as missing.
     */
    private String upload1, upload2;
    private ProgressDialog progressDialog;
    private DownDialog quitEditDialog, cancelCheckDialog, recheckDialog;
    private String ent_id = "";//企业id

    /**
     * Picture slot (1 or 2) that the next chooser result fills. It is set just before
     * createChooserIntent runs.
     */
    private int pos = -1;
    /**
     * Absolute path the camera app is asked to write to. It is reset on each chooser launch and
     * used when the result carries no Uri.
     */
    String mCameraFilePath = "";

    @Override
    protected void initListener() {
        // In the editable states the confirm dialog's button calls doAsk, which only sets result 1
        // and finishes; other states finish at once with the same result.
        mTvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(status==0||status==3){
                    quitEditDialog = new DownDialog(context, R.style.customdialog,"放弃编辑","取消",new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doAsk();
                            quitEditDialog.dismiss();
                        }
                    });
                    quitEditDialog.show();
                }else {
                    setResult(1);
                    finish();
                }
            }
        });

        mTvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("确定要拨打吗？");
                builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL starts the call directly instead of opening the dialer, and
                        // it needs the CALL_PHONE permission to be granted.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:075700000000"));
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }

                });
                builder.create().show();
            }
        });

        mIvUp1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pictures can only be replaced in the editable states. The slot is recorded
                // before the chooser opens so onActivityResult knows which image to fill.
                if(status == 0 ||status == 3){
                    pos = 1;
                    createChooserIntent();
                }
            }
        });

        mIvDel1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(status == 0 ||status == 3) {

                    // Clearing restores the placeholder and empties the path, so isFormIncomplete
                    // fails again until a new picture is chosen. The delete icon then hides
                    // itself.
                    mIvUp1.setImageResource(R.drawable.esp_check_upload);
                    upload1 = "";
                    v.setVisibility(View.GONE);
                }
            }
        });

        mIvUp2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(status == 0 ||status == 3){
                    pos = 2;
                    createChooserIntent();
                }
            }
        });

        mIvDel2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(status == 0 ||status == 3) {
                    mIvUp2.setImageResource(R.drawable.esp_check_upload);
                    upload2 = "";
                    v.setVisibility(View.GONE);
                }
            }
        });


        mTvSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Status 0 submits directly. Status 2 confirms and then calls doCancel to delete
                // the record and reset the form. Status 3 validates, confirms, then calls
                // doCancel, whose response triggers doSubmit. Status 1 does nothing.
                if (status == 0){
                    //上传认证
                    doSubmit();
                }else if(status == 2){
                    cancelCheckDialog = new DownDialog(context,R.style.customdialog,"取消认证","取消",new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doCancel();
                            cancelCheckDialog.dismiss();
                        }
                    });
                    cancelCheckDialog.show();
                }else if(status == 3){
                    // Validation runs before the confirmation so the DELETE is never sent when the
                    // follow-up doSubmit would refuse an incomplete form.
                    if(isFormIncomplete()){
                        SJExApi.toast(context,"请将资料填写齐全");
                        return;
                    }
                    recheckDialog = new DownDialog(context,R.style.customdialog,"重新认证","取消",new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doCancel();
                            recheckDialog.dismiss();
                        }
                    });
                    recheckDialog.show();
                }

            }
        });

    }

    @Override
    protected void initData() {

        // Starting from empty strings rather than null lets isFormIncomplete call isEmpty on them
        // safely.
        upload1 = "";
        upload2 = "";

        try {
            // If the stored string cannot be parsed, or has no "ent_id" key, the JSONException is
            // caught and ent_id keeps its empty default, which both enterprise URLs then use.
            JSONObject jsonObject = new JSONObject(SJExApi.getSP(context,"loginInfo"));
            if(jsonObject.length()>0){
                ent_id = jsonObject.getString("ent_id");
                Log.e("ent_id",ent_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same header map is reused for both requests below.
        Map<String, String> map = SJExApi.getHeaderMap(context);

        //行业类型
        OkHttpUtils.get()
                .url("http://enterprise.example/index.php/Api/Vocation")
                .headers(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int code, int id) {
                        SJExApi.toast(context, "在线获取企业类型失败!");
                        // On failure the type dialog is still built, from whatever list an earlier
                        // run cached under "localType".
                        buildType();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("Vocation", response);

                        // The cache is written only when the response differs. buildType always
                        // reads back from the cache, so the online and offline paths share one
                        // source.
                        if (!SJExApi.getSP(context, "localType").equals(response)) {
                            SJExApi.putSP(context, "localType", response);
                        }
                        buildType();

                    }
                });


        //企业
        OkHttpUtils.get()
                .url("http://enterprise.example/index.php/Api/Enterprise/" + ent_id)
                .headers(map)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int code, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.e("onResponse",response);
                            // getString throws when a key is absent, which stops the fill at that
                            // field. type_id uses optInt so the current type is kept when the key
                            // is missing.
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.length()>0){
                                mEtName.setText(jsonObject.getString("name"));
                                mEtPhone.setText(jsonObject.getString("phone"));
                                mEtCsr.setText(jsonObject.getString("csr"));
                                mTvType.setText(jsonObject.getString("vovation"));
                                type = jsonObject.optInt("type_id", type);
                                mEtAddress.setText(jsonObject.getString("address"));
                                if(!jsonObject.getString("certificate").isEmpty()) {
                                    // "certificate" holds a JSON array in string form, and only
                                    // its first URL is shown. Both image URLs get the "!80x80"
                                    // suffix before loading.
                                    JSONArray jsonArray = new JSONArray(jsonObject.getString("certificate"));
                                    Glide.with(context).load(jsonArray.getString(0)+"!80x80").into(mIvUp1);
                                }
                                if(!jsonObject.getString("ent_logo").isEmpty()){
                                    Glide.with(context).load(jsonObject.getString("ent_logo")+"!80x80").into(mIvUp2);
                                }
                                mEtDes.setText(jsonObject.getString("description"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // This runs as soon as both requests are queued, not when they answer. The delete
                // icons stay enabled, but their listeners check status themselves.
                if (status == 1 || status == 2) {
                    mEtDes.setEnabled(false);
                    mEtAddress.setEnabled(false);
                    mEtCsr.setEnabled(false);
                    mEtPhone.setEnabled(false);
                    mEtName.setEnabled(false);
                    mTvType.setEnabled(false);
                    mIvUp1.setEnabled(false);
                    mIvUp2.setEnabled(false);

                    if (status == 1) mTvSubmit.setText("已认证");
                    else if (status == 2) mTvSubmit.setText("认证中");
                } else if (status == 3) mTvSubmit.setText("认证失败,请重新认证");
            }

    @Override
    protected void initView() {

        // -1 is the value used when the caller passed no status.
        status = getIntent().getIntExtra("status", -1);

        mTvLeft = find(R.id.tv_header_left);

        mTvRight = find(R.id.tv_header_right);
        mTvRight.setText("电话热线");
        mTvRight.setVisibility(View.VISIBLE);
        // The header's right button is reused as the hotline call button.
        mTvRight.setTextColor(getResources().getColor(R.color.sj_00d2aa));

        mTvTitle = find(R.id.tv_header_middle);
        mTvTitle.setText("企业认证");

        mEtName = find(R.id.et_espcheck_name);
        mEtPhone = find(R.id.et_espcheck_phone);
        mEtCsr = find(R.id.et_espcheck_csr);
        mEtAddress = find(R.id.et_espcheck_address);
        mEtDes = find(R.id.et_espcheck_des);

        mIvUp1 = find(R.id.iv_esp_upload1);
        mIvDel1 = find(R.id.iv_esp_del1);
        mIvUp2 = find(R.id.iv_esp_upload2);
        mIvDel2 = find(R.id.iv_esp_del2);

        mTvType = find(R.id.tv_espcheck_type);

        mTvSubmit = find(R.id.tv_espcheck_submit);

    }

    /**
     * Builds the type adapter from the cached JSON. The click listener that opens TypeDialog is
     * attached only when the cache is non-empty and parses, so otherwise tapping the type field
     * does nothing and setTypeID has no adapter.
     */
    private void buildType() {
        String types = SJExApi.getSP(context, "localType");
        if (!types.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(types);
                adapter = new ESPCheckTypeAdapter(context, jsonObject);
                mTvType.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new TypeDialog(context, adapter).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser does not return RESULT_OK, so nothing changes. Request code 1 is the
        // one createChooserIntent uses.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null && data.getData() != null) {
                        // A result that carries a Uri came from the gallery, so the Uri is turned
                        // into a file path before it is stored.
                        String path = FileUtils.getFilePathByUri(context, data.getData());

                        if (pos == 1) {
                            upload1 = path;
                            Glide.with(context).load(new File(upload1)).into(mIvUp1);
                            mIvDel1.setVisibility(View.VISIBLE);
                        } else if (pos == 2) {
                            upload2 = path;
                            Glide.with(context).load(new File(upload2)).into(mIvUp2);
                            mIvDel2.setVisibility(View.VISIBLE);
                        }

                        Log.e("check", "from file");
                    }else if((data!=null&&data.getData() == null)||data == null){
                        if (pos == 1) {
                            upload1 = mCameraFilePath;
                            Glide.with(context).load(new File(upload1)).into(mIvUp1);
                            mIvDel1.setVisibility(View.VISIBLE);
                        } else if (pos == 2) {
                            upload2 = mCameraFilePath;
                            Glide.with(context).load(new File(upload2)).into(mIvUp2);
                            mIvDel2.setVisibility(View.VISIBLE);
                        }
                        Log.e("check", "from cam");
                    }
                    Log.e("check", upload1+" "+upload2);
                    break;
            }
        }
    }

    /** True while a text field, a picture or the industry is still missing. */
    private boolean isFormIncomplete(){
        // Example: with every text field filled and both pictures chosen but no industry picked,
        // type is still -1 and the method returns true.
        return mEtName.getText().toString().isEmpty()||mEtPhone.getText().toString().isEmpty()|| mEtCsr.getText().toString().isEmpty()||mEtAddress.getText().toString().isEmpty()||mEtDes.getText().toString().isEmpty()||upload1.isEmpty()||upload2.isEmpty()||type < 0;
    }

    /**
     * The progress dialog cannot be cancelled, so each callback below must dismiss it. Both
     * pictures are compressed first and sent as "certificate" and "icon", followed by the text
     * fields and a fixed area_id.
     */
    private void doSubmit(){
        if(isFormIncomplete()){
            SJExApi.toast(context,"请将资料填写齐全");
        }else {

            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("上传中");
            progressDialog.setMessage("正在上传认证数据");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The files returned by the compression are the ones uploaded; the upload paths
            // themselves stay unchanged.
            File file1 = ImageUtil.bigPicCompress(upload1);
            File file2 = ImageUtil.bigPicCompress(upload2);

            Map<String, String> map = SJExApi.getHeaderMap(context);

            PostFormBuilder postFormBuilder = OkHttpUtils.post()
                    .addFile("certificate",file1.getName(),file1)
                    .addFile("icon",file2.getName(),file2)
                    .url("http://enterprise.example/index.php/Api/Enterprise")
                    .headers(map)
                    .addParams("name", mEtName.getText().toString())
                    .addParams("phone", mEtPhone.getText().toString())
                    .addParams("csr", mEtCsr.getText().toString())
                    .addParams("type_id",String.valueOf(type))
                    .addParams("area_id","492886")
                    .addParams("address",mEtAddress.getText().toString())
                    .addParams("description",mEtDes.getText().toString());

            postFormBuilder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int code, int id) {
                    progressDialog.dismiss();
                    SJExApi.toast(context,"请求发送失败,请稍后再试!");
                }

                @Override
                public void onResponse(String response, int id) {
                    progressDialog.dismiss();

                    //更新ent_id
                    String loginfo = SJExApi.getSP(context,"loginInfo");
                    // The new ent_id is copied into the stored loginInfo only when both the stored
                    // JSON and the response have that key. Later reads of loginInfo then see the
                    // new id.
                    if(!loginfo.isEmpty()){
                        try {
                            JSONObject loginJson = new JSONObject(loginfo);
                            JSONObject responseJson = new JSONObject(response);
                            if(loginJson.has("ent_id")&&responseJson.has("ent_id")){
                                loginJson.put("ent_id",responseJson.getString("ent_id"));
                                SJExApi.putSP(context,"loginInfo",loginJson.toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // This runs for any response the callback delivers as success, without
                    // checking its body.
                    SJExApi.toast(context,"认证资料已上传!");
                    setResult(1);
                    finish();
                }
            });
        }

    }

    //放弃认证
    private void doCancel(){
        // Deletes the record named by the current ent_id. What happens next depends on status at
        // the time the response arrives, not when the request was sent.
        Map<String, String> map = SJExApi.getHeaderMap(context);
        OkHttpUtils.delete()
                .url("http://enterprise.example/index.php/Api/Enterprise/" + ent_id)
                .headers(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int code, int id) {
                SJExApi.toast(context,"请求发送失败,请稍后再试!");
            }

            @Override
            public void onResponse(String response, int id) {
                // Every field, picture, path and the type are cleared and unlocked. Status becomes
                // 0, so the next submit tap goes straight to doSubmit.
                if(status == 2){
                    SJExApi.toast(context,"取消认证成功!");
                    mEtDes.setEnabled(true);
                    mEtDes.setText("");
                    mEtAddress.setEnabled(true);
                    mEtAddress.setText("");
                    mEtCsr.setEnabled(true);
                    mEtCsr.setText("");
                    mEtPhone.setEnabled(true);
                    mEtPhone.setText("");
                    mEtName.setEnabled(true);
                    mEtName.setText("");
                    mTvType.setEnabled(true);
                    mTvType.setText("");
                    type = -1;
                    mIvUp1.setEnabled(true);
                    mIvUp1.setImageResource(R.drawable.esp_check_upload);
                    mIvUp2.setEnabled(true);
                    mIvUp2.setImageResource(R.drawable.esp_check_upload);
                    mIvDel1.setEnabled(true);
                    mIvDel1.setVisibility(View.GONE);
                    mIvDel2.setEnabled(true);
                    mIvDel2.setVisibility(View.GONE);
                    upload1 = "";
                    upload2 = "";
                    mTvSubmit.setText("上传认证");
                    status = 0;
                    Log.e("iv1", String.valueOf(mIvUp1.isEnabled()));
                }else if(status == 3){
                    // The old record has been removed, so the current form contents are posted as
                    // a new certification.
                    doSubmit();
                }
            }
        });
    }

    /**
     * Stores the chosen position as the id sent as type_id and shows its label. It needs the
     * adapter that buildType creates.
     */
    public void setTypeID(int position){
        type = position;
        mTvType.setText(adapter.getItemText(type));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and always finishes with result 1, without the confirmation the
        // header button shows.
        if(keyCode ==KeyEvent.KEYCODE_BACK){
            doAsk();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doAsk(){
        setResult(1);
        finish();
    }

    /**
     * The gallery pick is the main choice and the camera is added as an extra initial intent. The
     * camera is told to write to a file in DCIM/Camera named by the current time in milliseconds.
     */
    private void createChooserIntent() {

        Intent galleryIntent = new Intent();
        galleryIntent.setAction(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");

        Intent takePictureIntent = new Intent();
        takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File myDir = new File(dir.getAbsolutePath() + File.separator + "Camera");
        // The directory must exist before the camera app can write the file into it.
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        File file = new File(myDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
        // The path is saved before the activity launches because the camera result may carry no
        // Uri at all.
        mCameraFilePath = file.getAbsolutePath();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        Intent chooserIntent = Intent.createChooser(galleryIntent, "请选择...");

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePictureIntent });

        // Request code 1 is the only code handled in onActivityResult.
        startActivityForResult(chooserIntent, 1);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_espcheck;
    }
}
