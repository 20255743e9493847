/*
 * Shows a picture set for the news item named by the news_id extra: getContentView builds the view
 * model and, when the extra is present, refreshPicture fetches the news detail on a worker thread.
 * The reply comes back through pictureHandler, which on the main thread signals the view model's
 * refreshHandler and then either shows the rows or toasts the server's info text.
 */
package com.sj33333.enterprises.nanzhuang;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.sj33333.enterprises.nanzhuang.viewmodels.ViewModelPictureSets;
import com.umeng.analytics.MobclickAgent;

public class PictureSetsActivity extends RootActivity {
    private ViewModelPictureSets mViewModelPictureSets;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.init(getClass().getSimpleName());
    }

    @Override
    protected View getContentView() {

        mViewModelPictureSets = new ViewModelPictureSets(this);

        // Without a news_id extra nothing is requested.
        if (getIntent().getStringExtra("news_id") != null) {
            Logger.i("图集news_id：" + getIntent().getStringExtra("news_id"));
            refreshPicture(getIntent().getStringExtra("news_id"));
        }

        return mViewModelPictureSets.getView();
    }

    Handler pictureHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Replies that arrive after destruction are ignored, since the worker thread can
            // finish after onDestroy cleared the queue.
            if (isDestroyed()) {
                return;
            }
            // refreshHandler gets message 0 for every reply, success or failure.
            mViewModelPictureSets.refreshHandler.sendEmptyMessage(0);
            switch (msg.what) {
                case 0:
                    // Code 0 shows the info text that the failed request left in mModel.
                    Toast.makeText(PictureSetsActivity.this, mModel.getInfo(), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // Rows are shown only when the reply holds at least one.
                    if (mNetResult.size() > 0) {
                        mViewModelPictureSets.updateViewByData(mNetResult);
                    }
                    break;
            }
        }
    };

    public void refreshPicture(final String newsid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the stored curToken with news_id to newsDetail; status 1 posts 1, anything
                // else posts 0.
                requestData(new PostData().add("m", "News").add("token", SJExApi.getSP(getApplicationContext(), "curToken")).add("a", "newsDetail").add("news_id", newsid));
                if (mModel.getStatus() == 1) {
                    pictureHandler.sendEmptyMessage(1);
                } else {
                    pictureHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Clears queued messages; any posted later are stopped by the isDestroyed check.
        pictureHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
