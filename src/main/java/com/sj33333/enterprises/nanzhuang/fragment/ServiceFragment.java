/*
 * Hosts a bridged WebView that loads the public-service page for the current token, area and
 * device, and answers the page's JavaScript bridge calls. initData sets up the view, the page
 * client and every named handler before the first reload, so the handlers exist when the page
 * starts calling them. Pull-to-refresh and a PostData event with isChange "yes" both go through
 * reload. Page errors set flag_noNetwork, which onPageFinished reads to show or hide the
 * no-network image. A share request loads its cover bitmap on a worker thread, then posts to
 * handler, which shares on the main thread.
 */
package com.sj33333.enterprises.nanzhuang.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.activity.LoginActivityChowing;
import com.sj33333.enterprises.nanzhuang.activity.ViewPagerActivityEx;
import com.sj33333.enterprises.nanzhuang.bean.WebViewInfoBean;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.sj33333.enterprises.nanzhuang.utils.DeviceUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ServiceFragment extends BaseFragment {

    /**
     * Set by onReceivedError and read in onPageFinished. Only the pull-to-refresh listener clears
     * it, so the no-network image keeps showing on later page finishes until the user refreshes.
     */
    private boolean flag_noNetwork;
    public BridgeWebView webView;
    private SwipeRefreshLayout srl_refresh;
    private ImageView no_network;
    private boolean hasLoad = false;

    /**
     * Builds the page URL from the saved token and area id plus the device UUID, and sends
     * SJExApi's header map with it. Called from initData, the refresh listener and the PostData
     * event.
     */
    public void reload() {
        webView.loadUrl("https://api.example/index.php/Api/PublicServiceWebview/helpmate?token=" +
                getSP("curToken") + "&area_id=" + getSP("current_id") +
                "&device_id=" + DeviceUtils.getUUID(context), SJExApi.getHeaderMap(context));
    }

    @Override
    public void onDestroy() {
        // Matches the register call in initData, so PostData events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        Logger.init(this.getClass().getSimpleName());
        // Lets onEventMainThread receive PostData events; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        // Settings, client and handlers all come before reload, so the first load already has the
        // custom user agent, the error tracking and the bridge handlers.
        setWebView();
        setWebViewClient();
        setAllHandler();
        reload();
    }

    @Override
    protected void initView() {
        webView = (BridgeWebView) find(R.id.bwv_live);
        srl_refresh = (SwipeRefreshLayout) find(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                // The flag is cleared after loadUrl returns, but the load finishes later. So
                // onPageFinished for this reload sees false unless onReceivedError sets it again
                // first.
                flag_noNetwork = false;
            }
        });
        no_network = (ImageView) find(R.id.no_network);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_live2;
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page start to analytics under the class's simple name; onPause sends the
        // matching onPageEnd.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {

    }

    private void setWebView() {

        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Adds an app identifier, a platform tag and the app's version code to the stock user
        // agent, so the page can detect that it runs inside this app.
        String ua = webSettings.getUserAgentString() + " developer/sjapp platform/" +
                "yimentong version/" + WebViewInfoBean.getVersionCode(context);
        webSettings.setUserAgentString(ua);
        webSettings.setDomStorageEnabled(true);
        // The app cache lives in a private "cache" directory taken from getActivity(), so the
        // fragment must be attached when initData runs.
        webSettings.setAppCachePath(getActivity().getDir("cache", Context.MODE_PRIVATE).getPath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 1024*1024*10 = 10,485,760 bytes, a 10 MB cap on the app cache.
        webSettings.setAppCacheMaxSize(1024*1024*10);
        webSettings.setAllowFileAccess(true);
    }

    protected void setWebViewClient() {
        // BridgeWebViewClient is given the view and a base URL. Each override calls super first so
        // the bridge keeps its own handling.
        webView.setWebViewClient(new BridgeWebViewClient(webView, "https://api.example/") {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the refresh spinner whether the load succeeded or failed.
                srl_refresh.setRefreshing(false);
                if (flag_noNetwork) {
                    no_network.setVisibility(View.VISIBLE);
                } else {
                    no_network.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Delegates to BridgeWebViewClient, so the bridge's message URLs are still
                // intercepted.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only records the failure; the image changes later, when onPageFinished runs.
                flag_noNetwork = true;
            }
        });
    }

    /**
     * Set to true once the page calls initHandler.
     */
    private boolean bridgeSuccess;

    /**
     * Registers each handler name the page can call. Each handler replies through CallBackFunction
     * with either a status string or data from WebViewInfoBean.
     */
    private void setAllHandler() {
        webView.registerHandler("initHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                bridgeSuccess = true;
            }
        });
        // DefaultHandler answers bridge messages sent without a handler name.
        webView.setDefaultHandler(new DefaultHandler());
        webView.registerHandler("getDeviceInfoHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getDeviceInfo(context));
            }
        });
        webView.registerHandler("exitHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.sStatusCode302);
            }
        });
        webView.registerHandler("loginHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies 200 before opening the login screen, with visit set to false.
                function.onCallBack(WebViewInfoBean.sStatusCode200);
                Intent intent = new Intent(context, LoginActivityChowing.class);
                intent.putExtra("visit", false);
                startActivity(intent);
            }
        });
        webView.registerHandler("checkLoginHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getUserInfo(getActivity()));
            }
        });
        webView.registerHandler("showImagesHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Null data gets 204 and opens nothing. Otherwise the raw JSON string is passed to
                // the image viewer as the "json" extra.
                if (data != null) {
                    Intent intent = new Intent(context, ViewPagerActivityEx.class);
                    intent.putExtra("json", data);
                    context.startActivity(intent);
                    function.onCallBack(WebViewInfoBean.sStatusCode200);
                } else {
                    function.onCallBack(WebViewInfoBean.sStatusCode204);
                }
            }
        });
        webView.registerHandler("getLocationHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getLatAndLng(context));
            }
        });
        webView.registerHandler("getNetworkHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getNetworkType(context));
            }
        });
        webView.registerHandler("showMapHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies 500 and only logs the payload; no map is opened.
                function.onCallBack(WebViewInfoBean.sStatusCode500);
                Logger.i("showMapHandler DATA: \n" + data);
            }
        });
        webView.registerHandler("setPageInfoHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getPageInfo());
            }
        });
        webView.registerHandler("navCtlHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.sStatusCode204);
            }
        });
        webView.registerHandler("openShareHandler", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                try {
                    // Stored in a field because both the worker thread and handler read it. A
                    // second share request before the first finishes replaces it. If parsing
                    // fails, the outer catch replies 302 at once. A successful request gets no
                    // callback; the share happens through the handler message.
                    mShareJson = new JSONObject(data);
                    // Load the cover off the main thread, then share from the handler
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mShareJson != null && mShareJson.getString("cover") != null) {
                                    // Glide's get() blocks until the bitmap has loaded at original
                                    // size, which is why this runs on its own thread. The empty
                                    // message then hands the result to the main thread.
                                    mShareBitmap = Glide
                                            .with(context)
                                            .asBitmap()
                                            .load(mShareJson.getString("cover"))
                                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                            .get();
                                    handler.sendEmptyMessage(0x397A1);
                                }
                            } catch (Exception e) {
                                // A failed cover load replies 302 from the worker thread, and no
                                // message is sent.
                                function.onCallBack(WebViewInfoBean.sStatusCode302);
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    function.onCallBack(WebViewInfoBean.sStatusCode302);
                }
            }
        });
        webView.registerHandler("openMotionShakeHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.sStatusCode500);
            }
        });
        initOpenNewWindow();
    }

    /**
     * Shared between the share worker thread and handler: the worker writes both fields, and
     * handleMessage reads them.
     */
    private JSONObject mShareJson;
    private Bitmap mShareBitmap;

    private void initOpenNewWindow() {
        // The "module" value picks the target: "newscatlist" goes to viewMoreNews, and any other
        // value goes to handleModules. Bad JSON or a missing "module" key is only printed, and the
        // page gets no callback.
        webView.registerHandler("openNewWindowHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Logger.i("关键：\n" + data);
                try {
                    JSONObject json = new JSONObject(data);
                    String module = json.get("module").toString();
                    if (module == null) {
                        function.onCallBack(WebViewInfoBean.sStatusCode302);
                    } else if (module.equals("newscatlist")) {
                        WebViewInfoBean.viewMoreNews(context, json);
                    } else {
                        WebViewInfoBean.handleModules(context, module, json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment. That
     * is where the share message from the worker thread is processed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Acts only on the message code sent by the share worker. It builds share content from
            // title, description, the loaded bitmap and url, then opens the share panel. A missing
            // key or a share failure shows a toast.
            if (msg.what == 0x397A1) {
                try {
                    setShare(
                            mShareJson.getString("title"),
                            mShareJson.getString("description"),
                            new UMImage(context, mShareBitmap),
                            mShareJson.getString("url")
                    );
                    openShare();
                } catch (Exception e) {
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Delivered on the main thread. A missing isChange becomes "" so equals can run, and only the
     * value "yes" triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostData event) {
        Map<String, String> data = event.getMap();
        String isChange = data.get("isChange") != null ? data.get("isChange") : "";
        if (isChange.equals("yes")) {
            reload();
        }

    }

}
