/*
 * Shows a news list screen in one of four modes chosen from the intent: favourites, push
 * subscriptions, a titled category, or the default category list. Each refresh method runs its
 * request on a worker thread, fills the inherited mNetResult, and posts a code to mainHandler,
 * which on the main thread hides the list footer and hands the rows to ViewModelMain with PART set
 * to 1, 2 or 3 according to the code. Codes 111111 and 3 follow a NewsCategory request, 222222
 * follows any list or search request, and 4 follows the background request. refreshNewsList also
 * replaces mModel, and getStringP derives the next page number from it.
 */
package com.sj33333.enterprises.nanzhuang;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.models.Model;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.sj33333.enterprises.nanzhuang.viewmodels.ViewModelMain;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MainActivity extends RootActivity {
    String TAG = getClass().getSimpleName();
    private ViewModelMain mViewModelMain;
    /**
     * isSearch is set by refreshSearch; isCollect and isPushData copy the intent extras in
     * getContentView.
     */
    public boolean isSearch, isCollect, isPushData;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        Logger.init(getClass().getSimpleName());
        // The flags mirror the extras, and the branch below reads the same extras, with favourites
        // taking precedence when both are set.
        isCollect = getIntent().getBooleanExtra("isCollect", false);
        isPushData = getIntent().getBooleanExtra("isPush", false);
        mViewModelMain = new ViewModelMain(this);
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("isCollect", false)) {
                mViewModelMain.mIsCollect = true;
                mViewModelMain.changeHeaderHeight();
                mViewModelMain.mTvTitle.setText("我的收藏");
                mViewModelMain.mTvSearch.setVisibility(View.INVISIBLE);
                mViewModelMain.mFlHeader.setVisibility(View.GONE);
                // Favourites and push modes hide search and the header and load straight into the
                // list through code 222222 instead of loading categories.
                refreshCollect("1");
            } else if (getIntent().getBooleanExtra("isPush", false)) {
                mViewModelMain.mIsPush = true;
                mViewModelMain.changeHeaderHeight();
                mViewModelMain.mTvTitle.setText("消息订阅");
                mViewModelMain.mTvSearch.setVisibility(View.INVISIBLE);
                mViewModelMain.mFlHeader.setVisibility(View.GONE);
                refreshPush("1");
            } else if (getIntent().getStringExtra("title") != null) {
                mViewModelMain.mTvTitle.setText(getIntent().getStringExtra("title"));
                refreshNewsHeader(1);
            } else {
                refreshNewsHeader(1);
            }
        } else {
            // pos 0 sends no pid.
            refreshNewsHeader(0);
        }

        // The background request runs alongside whichever request was started above, using its own
        // Model.
        refreshBackground();
        return mViewModelMain.getView();
    }

    @Override
    protected void progressData() {
        super.progressData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bound to the main thread. The footer is hidden for every code, including -1 from failed
     * requests, which matches no case.
     */
    Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mViewModelMain.mAdapter != null) {
                mViewModelMain.mAdapter.hideFooter();
            }
            switch (msg.what) {
                case 111111:
                    // Header rows are applied only when non-empty, so an empty reply leaves the
                    // current header.
                    if (mNetResult.size() > 0) {
                        mViewModelMain.PART = 1;
                        mViewModelMain.updateViewByData(mNetResult);
                    }
                    break;
                case 222222:
                    // A non-empty page clears mIsLoading; an empty page toasts that there is no
                    // more data but is still passed on with PART 2, and refreshHandler gets
                    // message 0 either way.
                    if (mNetResult.size() > 0) {
                        mViewModelMain.mIsLoading = false;
                    } else {
                        SJExApi.toast(MainActivity.this, "没有更多数据");
                    }
                    mViewModelMain.PART = 2;
                    mViewModelMain.updateViewByData(mNetResult);
                    mViewModelMain.refreshHandler.sendEmptyMessage(0);
                    break;
                case 3:
                    mViewModelMain.PART = 3;
                    mViewModelMain.updateViewByData(mNetResult);
                    break;
                case 4:
                    mViewModelMain.changeBackground();
                    break;
            }
        }
    };

    /**
     * pos 1 and 2 filter categories by the pid extra; pos 2 reports through code 3 instead of
     * 111111. Failures post -1.
     */
    public void refreshNewsHeader(final int pos) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PostData data = new PostData().add("m", "NewsCategory").add("a", "index").add("listRows", "100");
                if (pos == 1 || pos == 2) {
                    data.add("pid", getIntent().getStringExtra("pid"));
                }
                requestData(data);
                if (pos != 2) {
                    if (mModel.getStatus() == 1) {
                        mainHandler.sendEmptyMessage(111111);
                    } else {
                        mainHandler.sendEmptyMessage(-1);
                    }
                } else {
                    if (mModel.getStatus() == 1) {
                        mainHandler.sendEmptyMessage(3);
                    } else {
                        mainHandler.sendEmptyMessage(-1);
                    }
                }
            }
        }).start();
    }

    /**
     * Uses its own Model, which then becomes mModel so that getStringP pages this list, and writes
     * rows into mNetResult and mNewsListTemp before posting 222222. A failed status posts nothing.
     * The token is added only when a non-empty one is stored.
     */
    public void refreshNewsList(final String id, final String p) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Model model = new Model(MainActivity.this, true);
                PostData data = new PostData().add("m", "News").add("a", "getNewsList").add("p", p).add("newscat_id", id);

                if (!getSharedPreferences("config", MODE_PRIVATE).getString("curToken", "").isEmpty()) {
                    data.add("token", getSharedPreferences("config", MODE_PRIVATE).getString("curToken", ""));
                }
                model.select(data);
                mModel = model;
                mNetResult = model.getList();
                // Both fields take getList's result before the status is checked, so even a failed
                // call replaces them, though only status 1 posts 222222.
                mViewModelMain.mNewsListTemp = model.getList();
                if (model.getStatus() == 1) {
                    mainHandler.sendEmptyMessage(222222);
                }
            }
        }).start();
    }

    public void refreshOpinion(final String cat_id, final String p) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only status 1 posts 222222; a failed reply posts nothing and leaves the footer
                // as is.
                requestData(new PostData().add("m", "OpinionCollect").add("a", "getOpinionList").add("cat_id", cat_id).add("p", p));
                if (mModel.getStatus() == 1) {
                    mainHandler.sendEmptyMessage(222222);
                }
            }
        }).start();
    }

    public void refreshPush(final String page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only module and action are sent; a successful reply fills the list through
                // 222222.
                requestData(new PostData().add("m", "Push").add("a", "index"));
                if (mModel.getStatus() == 1) {
                    mainHandler.sendEmptyMessage(222222);
                }
            }
        }).start();
    }

    public void refreshCollect(final String page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stored curToken selects whose favourites are listed; failure posts -1, which
                // only hides the footer.
                requestData(new PostData().add("m", "NewsCollect").add("a", "index").add("token", SJExApi.getSP(MainActivity.this, "curToken")));
                if (mModel.getStatus() == 1) {
                    mainHandler.sendEmptyMessage(222222);
                } else {
                    mainHandler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }

    public void refreshSearch(String keyword, final String page) {
        isSearch = true;
        // isSearch is set before the empty check, so an empty keyword still marks search mode but
        // sends no request.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Fixed search URL; area_id comes from the stored current_id.
        OkHttpUtils.get().url("http://api.example/index.php/Api/News/newsSearch")
                .addParams("area_id", SJExApi.getSP(getApplicationContext(), "current_id"))
                .addParams("keyword", keyword)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int code, int id) {

            }

            @Override
            public void onResponse(final String response, int id) {
                // Parsing moves to a new thread and the rows return through mainHandler as a
                // 222222 page. A reply that fails to parse, or whose data is not a list, is only
                // logged and posts nothing.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String, Object> result = new Gson().fromJson(response, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            mNetResult = (List<Map<String, Object>>) result.get("data");
                            mainHandler.sendEmptyMessage(222222);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    public void refreshBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A separate Model keeps mModel, and so the paging in getStringP, untouched.
                Model model = new Model(MainActivity.this, true);
                model.select(new PostData().add("m", "NewsBackgroundSetting").add("a", "index"));
                // mBackData is set before the status check; code 4 then asks the view model to
                // apply it.
                mViewModelMain.mBackData = model.getList();
                if (model.getStatus() == 1) {
                    mainHandler.sendEmptyMessage(4);
                }
            }
        }).start();
    }

    /**
     * Next page number is the p value held in mModel's data plus one, so p "3" gives "4"; before
     * any mModel exists it starts at "1".
     */
    public String getStringP() {
        if (mModel != null)
            return String.valueOf(Integer.parseInt(mModel.getData().get("p").toString()) + 1);
        return "1";
    }

    @Override
    protected void onDestroy() {
        // Clears queued messages before teardown so pending list updates do not run.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
