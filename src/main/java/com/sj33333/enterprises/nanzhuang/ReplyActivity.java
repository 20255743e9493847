/*
 * Screen for posting a hot-chat message with pictures. The ViewModelReply view model holds the
 * chosen picture paths and calls submitHotchat, while onActivityResult feeds it the results of the
 * picture picker (request 233) and the picture preview (request 666). Submitting sends a multipart
 * form and, on status 1, notifies listeners through EventBus and closes.
 */
package com.sj33333.enterprises.nanzhuang;

import android.content.Intent;
import android.view.View;

import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.models.GlobalValues;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.sj33333.enterprises.nanzhuang.viewmodels.ViewModelReply;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * Asking a hot-chat question with up to three pictures, or continuing the thread given by the
 * "hotchat_id" extra.
 */
public class ReplyActivity extends RootActivity {
    private ViewModelReply vm;

    @Override
    protected View getContentView() {
        // The view model is created here, before RootActivity.onCreate calls progressData and
        // displayData, so vm is set for every later call.
        vm = new ViewModelReply(this);
        return vm.getView();
    }

    /**
     * Posts the text and the chosen pictures (multipart, img[]) to Hotchat/addHotchat. On success it
     * tells the question lists (event reply=200), answers 1 and closes; otherwise it shows why.
     */
    public void submitHotchat(String content, String type) {
        // area_id comes from the stored current_id setting, and the headers come from
        // SJExApi.getHeaderMap.
        PostFormBuilder builder = OkHttpUtils.post().url(GlobalValues.getAccessUrl() + "Hotchat/addHotchat")
                .headers(SJExApi.getHeaderMap(this))
                .addParams("content", content)
                .addParams("type", type)
                .addParams("area_id", SJExApi.getSP(this, "current_id"));
        String hotchatId = getIntent().getStringExtra("hotchat_id");
        // Without the hotchat_id extra, the field is left out and the post starts a new thread.
        if (hotchatId != null) {
            builder.addParams("hotchat_id", hotchatId);
        }
        // Each picture path becomes a file part under the same field name img[], sent with its
        // file name.
        for (String path : vm.mListPics) {
            File file = new File(path);
            builder.addFile("img[]", file.getName(), file);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int code, int id) {
                SJExApi.toast(ReplyActivity.this, "发表失败：" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject reply;
                try {
                    reply = new JSONObject(response);
                } catch (Exception e) {
                    SJExApi.toast(ReplyActivity.this, "发表失败");
                    return;
                }
                // A reply that is not JSON gets a generic failure toast; a JSON reply whose status
                // is not 1 shows the server's info text.
                if (reply.optInt("status") != 1) {
                    SJExApi.toast(ReplyActivity.this, reply.optString("info"));
                    return;
                }
                SJExApi.toast(ReplyActivity.this, "发表成功");
                EventBus.getDefault().post(new PostData().add("reply", "200"));
                // Callers see result code 1 on success, not RESULT_OK.
                setResult(1);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are ignored unless the launched screen answered RESULT_OK with data.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 233) {
            ArrayList<String> picked = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            if (picked != null) {
                vm.updatePics(picked);
            }
        } else if (requestCode == 666) {
            // The preview answers with the pictures left after deletes; the preview state is
            // cleared, and that list, or an empty one when absent, goes to updatePics.
            ArrayList<String> left = data.getStringArrayListExtra(ReplyPicPreviewActivity.EXTRA_RESULT);
            vm.clearPreview();
            vm.updatePics(left == null ? new ArrayList<String>() : left);
        }
    }
}
