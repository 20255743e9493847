/*
 * Lets the user compose a post with a category, text and images, and uploads it as a multipart
 * form. initData fetches the category list and caches the raw JSON in shared preferences under
 * "localType2". buildType then builds the dialog adapter from that cache, so a failed fetch falls
 * back on the last stored list. Images come from createChooserIntent and onActivityResult, which
 * append paths to mPaths, and buildImgs rebuilds the grid after each change. doCheck enables the
 * send button only when a category is chosen and the text is non-empty, and doSubmit runs it again
 * before uploading.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.adapters.ESPCheckTypeAdapter;
import com.sj33333.enterprises.nanzhuang.adapters.ESPCorpPicAdapter;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.utils.FileUtils;
import com.sj33333.enterprises.nanzhuang.utils.ImageUtil;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.TypeDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EspCorpCircleActivity extends BaseActivity {

    private TextView mTvLeft;
    private TextView mTvTitle;
    private TextView mTvRight;
    private TextView mTvType;
    private EditText mEt;
    private GridView mGv;
    /**
     * Position chosen in the category dialog, which doSubmit sends as cat_id; -1 means nothing is
     * chosen and keeps doCheck false.
     */
    private int type = -1;
    private ESPCheckTypeAdapter adapter;
    private ESPCorpPicAdapter picAdapter;

    @Override
    public void onClick(View view) {

    }

    /**
     * Uses the views assigned in initView, so initView must run first or these setters throw on
     * null fields.
     */
    protected void initListener() {
        mTvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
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
                doCheck();
            }
        });
    }

    protected void initData() {
        OkHttpUtils.get().url("http://api.example/index.php/Api/Category?module=10&item=Microblog")
                .headers(SJExApi.getHeaderMap(context))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Log.e("Vocation", response);
                // Rewrites the cache only when the content changed; either way buildType then
                // reads the value just stored.
                if (!SJExApi.getSP(context, "localType2").equals(response))
                    SJExApi.putSP(context, "localType2", response);
                buildType();
            }

            @Override
            public void onError(Call call, Exception e, int code, int id) {
                SJExApi.toast(context, "在线获取发布类型失败!");
                buildType();//使用本地缓存的类型数据
            }
        });

        buildImgs();
    }

    protected void initView() {
        mTvLeft = find(R.id.tv_header_left);
        mTvLeft.setText("取消");
        mTvTitle = find(R.id.tv_header_middle);
        mTvTitle.setText("商务合作");
        mTvRight = find(R.id.tv_header_right);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText("发送审核");
        mTvRight.setTextColor(getResources().getColor(R.color.sj_gray_999999));
        mTvType = find(R.id.tv_corp_type);
        mEt = find(R.id.et_corp);
        mGv = find(R.id.gv_espcorp);
    }

    /**
     * Reads the cached JSON rather than the response itself, so the online and offline paths share
     * one route. With an empty cache or JSON that fails to parse, no adapter is made and the type
     * label gets no click listener, leaving type at -1 so sending stays disabled.
     */
    private void buildType() {
        String data = SJExApi.getSP(context, "localType2");
        if (!data.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                adapter = new ESPCheckTypeAdapter(context, jsonObject);
                mTvType.setOnClickListener(new View.OnClickListener() {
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

    /**
     * The label shows that item's text and doCheck re-evaluates the button; adapter must already
     * exist, and the dialog that reports positions opens only after buildType created it.
     */
    public void setTypeID(int position) {
        type = position;
        mTvType.setText(adapter.getItemText(position));
        doCheck();
    }


    /**
     * Builds a fresh adapter over mPaths each time, so the grid reflects the current list after
     * every add or delete.
     */
    private void buildImgs() {
        picAdapter = new ESPCorpPicAdapter(context, mPaths);
        mGv.setAdapter(picAdapter);
    }

    /**
     * Compresses every image before the request is built; if any compression returns null, the
     * send is abandoned with a toast and nothing is uploaded. Each file goes under the repeated
     * field "image[]", with cat_id and content as plain fields.
     */
    private void doSubmit() {
        if (!doCheck())
            return;
        PostFormBuilder builder = OkHttpUtils.post();
        for (int i = 0; i < mPaths.size(); i++) {
            final File cache = ImageUtil.bigPicCompress(mPaths.get(i));
            if (cache != null) {
                builder.addFile("image[]", cache.getName(), cache);
            } else {
                SJExApi.toast(context, "文件读取错误");
                return;
            }
        }
        builder.url("http://api.example/index.php/Api/CorpCircle")
                .headers(SJExApi.getHeaderMap(context))
                .addParams("cat_id", String.valueOf(type))
                .addParams("content", mEt.getText().toString())
                .build().execute(new Callback<String>() {
            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                // Yields the HTTP status message, not the body; onResponse does not read it, so
                // any delivered response shows success and closes the screen.
                return response.message();
            }

            @Override
            public void onError(Call call, Exception e, int code, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                SJExApi.toast(context, "发送成功");
                finish();
            }
        });

    }

    /**
     * Returns true only for a chosen type plus non-empty text, setting the enabled state and
     * colour to match. Example: type 2 with text "abc" enables the button; type -1 or empty text
     * disables it and grays the label.
     */
    private boolean doCheck() {
        if (type != -1 && !mEt.getText().toString().isEmpty()) {
            mTvRight.setEnabled(true);
            mTvRight.setTextColor(getResources().getColor(R.color.sj_00d2aa));
            return true;
        } else {
            mTvRight.setEnabled(false);
            mTvRight.setTextColor(getResources().getColor(R.color.sj_gray_999999));
            return false;
        }
    }

    String mCameraFilePath = "";

    /**
     * Offers the system image picker with the camera as an extra choice. The camera writes to
     * DCIM/Camera/<current millis>.jpg, and that path is kept in mCameraFilePath because a capture
     * may return no URI. Request code 1 ties the result to onActivityResult.
     */
    public void createChooserIntent() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        Intent takePhotoIntent = new Intent();
        takePhotoIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = Environment.getExternalStorageDirectory();
        File camerFileDir = new File(dir.getAbsolutePath() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator
                + "Camera");//DCIM/Camera
        if (!camerFileDir.exists())
            camerFileDir.mkdirs();
        mCameraFilePath = camerFileDir.getAbsolutePath() + File.separator
                + System.currentTimeMillis() + ".jpg";
        File file = new File(mCameraFilePath);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        Intent chooserIntent = Intent.createChooser(pickIntent, "请选择...");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
        startActivityForResult(chooserIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or other request codes add nothing.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                Log.e("转换前uri", uri.toString());
                // Content URIs are resolved to a file path through FileUtils, other URIs are
                // stored as their string form, and a result with no URI falls back to the camera
                // path set in createChooserIntent.
                if (uri.toString().contains("content://")) {
                    mPaths.add(FileUtils.getFilePathByUri(context, uri));
                } else {
                    mPaths.add(uri.toString());
                }
            } else if (data == null || data.getData() == null) {
                mPaths.add(mCameraFilePath);
            }
            buildImgs();
        }
    }

    /**
     * Image paths in the order chosen, shared by the grid adapter, the upload loop and delImg; it
     * is initialised with the instance, so it exists before buildImgs reads it.
     */
    private List<String> mPaths = new ArrayList<>();

    /**
     * position must be a valid index or ArrayList throws IndexOutOfBoundsException; after removal,
     * later images shift down one position.
     */
    public void delImg(int position) {
        mPaths.remove(position);
        buildImgs();
    }

    public int getImgCount() {
        return mPaths.size();
    }


    @Override
    public int getLayoutResID() {
        return R.layout.activity_espcorpcircle;
    }
}
