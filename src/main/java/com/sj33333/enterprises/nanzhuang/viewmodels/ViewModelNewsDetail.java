/*
 * Builds a news detail screen around a WebView inside a scrolling view, with an inflated comment
 * list below it and a comment bar whose visibility follows the scroll position. The constructor
 * inflates the layout and wires all views in customViews, so every other method relies on that
 * having run first. Callers either open an external page through outUrl, which removes the comment
 * UI, or embed a video through loadVideo, whose chrome client moves full-screen video into a
 * separate container and back. Comment data arrives through updateViewByData, and webViewGoBack
 * walks WebView history before closing the activity.
 */
package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.adapters.CommentAdapter;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.utils.DeviceUtils;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.ObservableScrollView;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.StaticListView;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class ViewModelNewsDetail extends RootViewModel {

    private Context mContext;
    private ObservableScrollView mSv;
    public WebView mWebView;
    private StaticListView mListView;
    public EditText mEtComment;
    private ImageView mIvComment, mIvShare, mIvCollect;
    private TextView mTvSend, mTvCommentHead;
    private LinearLayout mLlCommentBar;
    private View mViewList;
    private WebSettings mWebSettings;
    private LinearLayout mLlFullView;
    /**
     * Holds the last color chosen by randomHeaderColor; it stays 0 until that runs, which the
     * constructor does through customViews.
     */
    public int mHeaderColor = 0;
    private String mColors[] = new String[]{"#515d91", "#515d91"};
    public String TAG = "ViewModelNewsDetail";
    public String mPublicUrl;
    private boolean is_share = true;

    public ViewModelNewsDetail(Context context) {
        mContext = context;
        setView(mContext, R.layout.activity_newsdetail);
        customViews();
        Logger.init(TAG);
    }

    @Override
    protected void customViews() {
        getView().findViewById(R.id.tv_newsdetail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) mContext).finish();
            }
        });

        getView().findViewById(R.id.ll_newsdetail_background).setBackgroundColor(randomHeaderColor());

        mSv = (ObservableScrollView) findViewById(R.id.sv_news);
        mLlCommentBar = (LinearLayout) findViewById(R.id.ll_comment_bar);
        // INVISIBLE rather than GONE keeps the bar's space in the layout; scrolling or the comment
        // icon makes it visible later.
        mLlCommentBar.setVisibility(View.INVISIBLE);
        // Inflated without a parent, then attached to the content container further down, below
        // the WebView.
        mViewList = LayoutInflater.from(mContext).inflate(R.layout.layout_comment, null);
        mListView = (StaticListView) mViewList.findViewById(R.id.lv_comment);
        mWebView = (WebView) findViewById(R.id.wb_newsdetail);
        // Keeps link navigation inside this WebView; see noBrowserWebClient.
        mWebView.setWebViewClient(new noBrowserWebClient());
        mWebSettings = mWebView.getSettings();
        // Appends a marker to the default user agent, so pages loaded in this WebView see it in
        // each request.
        mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + "  sjapp");
        //设置WebView属性，能够执行JavaScript脚本
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        // The app cache goes in the app's private "cache" directory.
        mWebSettings.setAppCachePath(mContext.getDir("cache", Context.MODE_PRIVATE).getPath());
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 1024 * 1024 * 50 is 52,428,800 bytes, a 50 MiB cap for the app cache.
        mWebSettings.setAppCacheMaxSize(1024 * 1024 * 50);
        mWebSettings.setAllowFileAccess(true);
        mIvComment = (ImageView) findViewById(R.id.iv_newsdetail_comment);
        mIvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls the outer view down by the WebView's height, which reaches the comment
                // list, and shows the bar at once instead of waiting for a scroll event.
                mSv.scrollTo(0, mWebView.getHeight());
                mLlCommentBar.setVisibility(View.VISIBLE);
            }
        });
        mIvShare = (ImageView) findViewById(R.id.iv_newsdetail_share);
        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SJExApi.toast(mContext, "NewsDetailActivity");
            }
        });
        mIvCollect = (ImageView) findViewById(R.id.iv_newsdetail_collect);
        mIvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mTvCommentHead = (TextView) findViewById(R.id.tv_comment_header);

        LinearLayout llFrameLayout = (LinearLayout) findViewById(R.id.ll_newsdetail_content);
        llFrameLayout.addView(mViewList);

        mEtComment = (EditText) findViewById(R.id.et_comment);
        mTvSend = (TextView) findViewById(R.id.tv_comment_send);
        mTvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SJExApi.toast(mContext, "NewsDetailActivity");
            }
        });
        mSv.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView,
                                        int x, int y, int oldX, int oldY) {
                // Past the article (its height in CSS px times the scale gives screen px) the bar
                // shows. Above it the bar hides and the keyboard is dismissed so it does not cover
                // the text.
                if (scrollView.getScrollY() >= mWebView.getContentHeight() * mWebView.getScale()) {
                    mLlCommentBar.setVisibility(View.VISIBLE);
                } else {
                    mLlCommentBar.setVisibility(View.INVISIBLE);
                    DeviceUtils.KeyBoardCancel(mContext);
                }
                // Once past the article, direction decides: scrolling down (y greater than oldY)
                // keeps the bar visible and scrolling up hides it, overriding the first check;
                // with no vertical change the first check's VISIBLE stands. For example, content
                // height 2000 at scale 1.5 gives a threshold of 3000, so at scrollY 3100 while
                // moving up the bar ends INVISIBLE.
                if (scrollView.getScrollY() >= mWebView.getContentHeight() * mWebView.getScale() && y > oldY) {
                    //设置上拉评论栏的显示
                    mLlCommentBar.setVisibility(View.VISIBLE);
                } else if (scrollView.getScrollY() >= mWebView.getContentHeight() * mWebView.getScale() && y < oldY) {
                    mLlCommentBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        mLlFullView=(LinearLayout) findViewById(R.id.video_fullview);
    }

    @Override
    public void updateViewByData(List<Map<String, Object>> data) {
        // An empty list leaves the current adapter and the typed text as they are; otherwise a new
        // adapter replaces the old one and the input box is cleared.
        if (data.size() > 0) {
            mListView.setAdapter(new CommentAdapter(mContext, data, false));
            mEtComment.setText("");
        }
    }

    /**
     * Goes back one page in WebView history when there is one; otherwise closes the hosting
     * activity, which mContext must be.
     */
    public void webViewGoBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            ((Activity) mContext).finish();
        }
    }

    public int randomHeaderColor() {
        // nextInt(2) yields index 0 or 1; both entries hold the same color string, so each call
        // gives the same color.
        mHeaderColor = Color.parseColor(mColors[new Random().nextInt(2)]);
        Log.e("color", String.valueOf(mHeaderColor));
        return mHeaderColor;
    }

    @SuppressLint("JavascriptInterface")
    public void loadVideo(String url) {
        // The video chrome client is set before loading so the embedded player's full-screen
        // request reaches onShowCustomView.
        mWebView.setWebChromeClient(mVideoClient);
        String templateHtml = "<style>iframe{width:320px !important;height:240px !important;}</style><div style=\"text-align:center\">%s</div>";
        String data = String.format(templateHtml, wrapUrl(url));
        mWebView.loadData(data, "text/html", "UTF-8");
    }

    private String wrapUrl(String url) {
        // htmlEncode escapes quotes and angle brackets, so the url cannot end the src attribute
        // early; a null url becomes an empty src.
        return "<iframe height=498 width=510 src=\"" + TextUtils.htmlEncode(url == null ? "" : url) + "\" frameborder=0 allowfullscreen></iframe>";
    }

    private WebChromeClient mVideoClient = new WebChromeClient() {
        /**
         * webview 进入全屏模式.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            SJExApi.toast(mContext, "NewsDetailActivity");
            mWebView.setVisibility(View.INVISIBLE);
            // Only one full-screen view at a time: a second request is declined by telling its
            // callback the view is hidden, and nothing is added.
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The player's view goes into the full-view container; storing it and its callback
            // lets onHideCustomView undo this and lets inCustomView report it.
            mLlFullView.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
            mLlFullView.setVisibility(View.VISIBLE);
        }

        /**
         * webview 退出全屏模式.
         */
        @Override
        public void onHideCustomView() {
            // With nothing shown there is nothing to undo, so repeated hide calls have no effect.
            if (xCustomView == null) {
                return;
            }
            SJExApi.toast(mContext, "NewsDetailActivity");
            xCustomView.setVisibility(View.GONE);
            mLlFullView.removeView(xCustomView);
            // Cleared before the callback runs, so inCustomView already returns false while
            // WebView handles the exit.
            xCustomView = null;
            mLlFullView.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();
            mWebView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Non-null only while a full-screen video is shown; set and cleared solely inside
     * mVideoClient.
     */
    private View xCustomView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;

    public boolean inCustomView() {
        return (xCustomView != null);
    }

    /**
     * Runs the same exit path as when WebView itself leaves full screen, and does nothing if no
     * video is full screen.
     */
    public void hideCustomView() {
        mVideoClient.onHideCustomView();
    }

    /**
     * Switches the screen to a plain web page: loads the url, hides the comment list, bar, header
     * and the three action icons, and calls setScrollEnable(false) on the outer scroll view.
     */
    public void outUrl(String url) {
        mWebView.loadUrl(url);
        mListView.setVisibility(View.GONE);
        mLlCommentBar.setVisibility(View.GONE);
        mIvComment.setVisibility(View.INVISIBLE);
        mIvShare.setVisibility(View.INVISIBLE);
        mIvCollect.setVisibility(View.INVISIBLE);
        mTvCommentHead.setVisibility(View.GONE);
        mSv.setScrollEnable(false);
    }

    public void changeCollectIcon(boolean flag) {
    }

    private class noBrowserWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
