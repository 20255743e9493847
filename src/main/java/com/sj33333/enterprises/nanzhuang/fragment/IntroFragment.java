/*
 * Hosts a JS-bridge web view that shows the enterprise appeal page under a header whose right
 * button asks the host activity to check login before publishing. initView finds the views and
 * wires swipe-to-refresh, and initData then configures the web view, its clients and the bridge
 * handlers before loading the page. initData needs the webView found in initView, so initView has
 * to run first. A load error sets a flag that the finished-page callback reads to show or hide a
 * placeholder image. The page calls named handlers for device, user, location and network data,
 * and openNewWindowHandler either opens other activities or builds a tips dialog that is shown
 * later, when the fragment becomes visible.
 */
package com.sj33333.enterprises.nanzhuang.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.activity.ESPLoginActivity;
import com.sj33333.enterprises.nanzhuang.activity.EspCorpCircleActivity;
import com.sj33333.enterprises.nanzhuang.activity.MainActivity21;
import com.sj33333.enterprises.nanzhuang.activity.WebActivity;
import com.sj33333.enterprises.nanzhuang.adapters.TipsAdapter;
import com.sj33333.enterprises.nanzhuang.bean.WebViewInfoBean;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.TipsDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业诉求
 */

public class IntroFragment extends BaseFragment {

    /**
     * Package-private bridge web view, set in initView and used by every handler registration and
     * reload.
     */
    BridgeWebView webView;
    private ImageView no_network;
    /**
     * Set by onReceivedError, cleared on swipe-to-refresh and read in onPageFinished to decide
     * whether the no-network image shows.
     */
    private boolean flag_noNetwork;
    private SwipeRefreshLayout srl_refresh;
    private TextView mTvLeft, mTvTitle, mTvRight;
    private boolean isTokenExist = false;
    private int envStatus = 0;
    /**
     * Built by the "guideline" module of openNewWindowHandler and shown only from
     * setMenuVisibility, so it stays null until the page sends that request.
     */
    private TipsDialog dialog;
    /**
     * Keeps the guideline dialog to a single showing. It is reset in initView, so a recreated view
     * may show it again.
     */
    private boolean flag_isDialogShowed;


    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initListener() {
        // The cast assumes the host activity is MainActivity21. Under any other activity this
        // click throws ClassCastException.
        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查用户是否登陆才允许去发布维权请求页面
                ((MainActivity21) getActivity()).checkLoginAndAuth();
            }
        });
    }

    @Override
    protected void initData() {
        // The user agent and clients are set before the handlers are registered and the page is
        // loaded, so the first request already carries the custom user agent and the page finds
        // its handlers in place.
        setWebView();
        setWebViewClient();
        setWebChromeClient();
        setAllHandler();
        reload();
    }

    @Override
    protected void initView() {
        webView = (BridgeWebView) find(R.id.bwv_home);
        srl_refresh = (SwipeRefreshLayout) find(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                // Clearing the flag lets the new load start clean. loadUrl returns at once, so an
                // error in this load sets the flag again before onPageFinished reads it.
                flag_noNetwork = false;
            }
        });

        srl_refresh.setHorizontalFadingEdgeEnabled(false);
        srl_refresh.setHorizontalScrollBarEnabled(false);

        mTvLeft = (TextView) find(R.id.tv_header_left);
        mTvTitle = (TextView) find(R.id.tv_header_middle);
        mTvRight = (TextView) find(R.id.tv_header_right);

        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText("诉求发布");
        mTvRight.setTextColor(getResources().getColor(R.color.white));
        mTvLeft.setVisibility(View.INVISIBLE);
        mTvTitle.setText("企业诉求");

        no_network = (ImageView) find(R.id.no_network);

        // Reset so a new view may show the tips dialog once more.
        flag_isDialogShowed = false;

    }

    private void setWebView() {
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        WebSettings webSetting = webView.getSettings();
        // The appended tokens put an app marker and WebViewInfoBean's version code into the
        // User-Agent header of every request this web view makes.
        String ua = webSetting.getUserAgentString() + " developer/sjapp" + " platform/yimentong" + " version/" + WebViewInfoBean.getVersionCode(context);
        webSetting.setUserAgentString(ua);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheEnabled(true);
        // The app cache lives in the app's private "cache" directory, which getDir creates if it
        // is missing.
        webSetting.setAppCachePath(getActivity().getDir("cache", Context.MODE_PRIVATE).getPath());
        // 1024 * 1024 * 10 = 10,485,760 bytes, a 10 MB limit.
        webSetting.setAppCacheMaxSize(1024 * 1024 * 10);
        webSetting.setUseWideViewPort(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    protected void setWebViewClient() {
        webView.setWebViewClient(new BridgeWebViewClient(webView, "https://appeal.example/") {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the refresh spinner whether the load succeeded or failed, then sets the
                // placeholder from the error flag.
                srl_refresh.setRefreshing(false);

                if (flag_noNetwork) {
                    no_network.setVisibility(View.VISIBLE);
                } else {
                    no_network.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Delegating to super keeps the bridge client's own URL interception, which is how
                // messages from the page reach the handlers.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only records the failure. The placeholder appears in onPageFinished, which the
                // WebView still calls for a failed load.
                flag_noNetwork = true;
            }
        });
    }

    private void setWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    private void setAllHandler() {
        webView.registerHandler("initHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
            }
        });
        // The DefaultHandler receives bridge messages sent without a handler name.
        webView.setDefaultHandler(new DefaultHandler());
        /**
         * 以下是业务需要
         */

        ///获得手机信息处理
        webView.registerHandler("getDeviceInfoHandler", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Each handler below returns its result to the page's JavaScript callback through
                // function.onCallBack.
                function.onCallBack(WebViewInfoBean.getDeviceInfo(context));
            }

        });
        ///退出登录处理
        webView.registerHandler("exitHandler", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Only replies with the 302 status constant and clears no login state here.
                function.onCallBack(WebViewInfoBean.sStatusCode302);
            }
        });
        ///请求登录处理
        webView.registerHandler("loginHandler", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The page gets the 200 reply before the login activity starts, so its callback
                // does not wait for the login to finish.
                function.onCallBack(WebViewInfoBean.sStatusCode200);
                Intent intent = new Intent(context, ESPLoginActivity.class);
                startActivity(intent);
            }
        });
        ///检测是否登录处理
        webView.registerHandler("checkLoginHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getUserInfo(context));
            }
        });
        ///获取地址,经纬度处理
        webView.registerHandler("getLocationHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getLatAndLng(context));
            }
        });
        ///获取网络类型处理
        webView.registerHandler("getNetworkHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getNetworkType(context));
            }
        });
        ///显示地图处理
        webView.registerHandler("showMapHandler", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies with the 500 status constant and only logs the data sent, opening no
                // map.
                function.onCallBack(WebViewInfoBean.sStatusCode500);
                Logger.i("showMapHandler DATA: \n" + data);
            }
        });

        ///把H5页面信息传递给native页面处理
        webView.registerHandler("setPageInfoHandler", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Ignores the incoming data and returns the page info kept by WebViewInfoBean.
                function.onCallBack(WebViewInfoBean.getPageInfo());
            }

        });
        ///页面导航处理
        webView.registerHandler("navCtlHandler", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Ignores the navigation data and replies with the fixed 204 constant.
                function.onCallBack(WebViewInfoBean.sStatusCode204);
            }
        });

        ///分享
        webView.registerHandler("openShareHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });

        ////打开新窗口处理
        initOpenNewWindow();
    }

    private void initOpenNewWindow() {
        // Expects JSON with a required "module" and an optional "url", which defaults to "". A
        // missing module or malformed JSON throws JSONException, which is caught and printed, so
        // no activity opens and the callback never replies. A module other than the four below
        // also does nothing.
        webView.registerHandler("openNewWindowHandler", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    Log.e("openNewWindowHandler", data);
                    JSONObject jsonObject = new JSONObject(data);
                    String module = jsonObject.getString("module");
                    String url = "";
                    if (jsonObject.has("url")) {
                        url = jsonObject.getString("url");
                    }
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("module", module);
                    // For example, {"module":"newswebview","id":"7"} starts WebActivity with url
                    // "", module "newswebview" and id "7", with no "parameters" extra.
                    if (module.equals("webview")) {
                        startActivity(intent);
                    } else if (module.equals("newswebview")) {
                        if (jsonObject.has("parameters")) {
                            intent.putExtra("parameters", jsonObject.getString("parameters"));
                        }
                        if (jsonObject.has("id")) {
                            intent.putExtra("id", jsonObject.getString("id"));
                        }

                        startActivity(intent);
                    } else if (module.equals("guideline")) {
                        // For "guideline", "parameters" is required and must be a JSON array
                        // string of objects that each have "title" and "content". A missing key
                        // throws and aborts the request.
                        Log.e("guideline", jsonObject.getString("parameters"));
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("parameters"));
                        List<View> views = new ArrayList<View>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tip = jsonArray.getJSONObject(i);
                            // The view is inflated with a null parent, so the item layout's root
                            // layout params are ignored and only the pager supplies them.
                            View view = LayoutInflater.from(context).inflate(R.layout.item_tips, null);
                            TextView title = (TextView) view.findViewById(R.id.tv_tips_title);
                            title.setText(tip.getString("title"));
                            TextView content = (TextView) view.findViewById(R.id.tv_tips_content);
                            content.setText(tip.getString("content"));
                            views.add(view);
                        }
                        TipsAdapter adapter = new TipsAdapter(views);

                        // The dialog is only built here. Each guideline request replaces the
                        // previous one, and after the first showing none is shown again, because
                        // setMenuVisibility checks flag_isDialogShowed.
                        dialog = new TipsDialog(context, jsonArray, adapter, R.style.customdialog);

                    } else if (module.equals("CorpCircle")) {
                        // This opens a separate activity and passes none of the JSON fields to it.
                        Intent intent1 = new Intent(getActivity(), EspCorpCircleActivity.class);
                        startActivity(intent1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void reload() {
        // Loads the fixed index URL rather than calling webView.reload(), so a refresh always
        // returns to the appeal index page.
        webView.loadUrl("https://appeal.example/app/appeal/index");
    }

    /**
     * Shows the guideline dialog once, the first time the fragment becomes visible after it was created.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // All three conditions must hold. If the guideline request arrives while the fragment is
        // already visible, the dialog waits for the next change to visible.
        if (menuVisible && dialog != null && !flag_isDialogShowed) {
            dialog.show();
            flag_isDialogShowed = true;
        }
    }
}
