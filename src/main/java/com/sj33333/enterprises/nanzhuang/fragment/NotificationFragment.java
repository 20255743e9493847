/*
 * Shows a notification web page inside a JS-bridge WebView and answers the page's bridge calls
 * with native data, status codes or new screens. initData registers for EventBus events,
 * configures WebView settings, sets the client and registers every bridge handler, then loads the
 * page, so all of these are in place before the first load. Swipe-to-refresh and PostData events
 * whose map has isChange "yes" reload the page. Load errors set a flag that onPageFinished turns
 * into showing the no-network image. Sharing loads the cover image on a worker thread, then hands
 * off to the Handler, which opens the share panel.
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

public class NotificationFragment extends BaseFragment {

    BridgeWebView webView;
    private boolean blockLoadingNetworkImage;
    private boolean hasLoad = false;

    /**
     * Set to true when the page calls initHandler, which marks the bridge as connected.
     */
    private boolean bridgeSuccess = false;
    private SwipeRefreshLayout srl_refresh;
    private ImageView no_network;
    /**
     * Set by onReceivedError and read in onPageFinished to choose whether no_network is visible;
     * only the swipe-refresh listener clears it, so a reload started by a PostData event after an
     * error still ends with the image shown.
     */
    private boolean flag_noNetwork;
    /**
     * Share payload parsed by openShareHandler; the cover thread and the Handler read it later, so
     * a second share call replaces it for both.
     */
    private JSONObject mShareJson;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NotificationFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NotificationFragment");
    }

    @Override
    protected void initView() {
        webView = (BridgeWebView) find(R.id.bwv_notification);
        srl_refresh = (SwipeRefreshLayout) find(R.id.srl_refresh);
        // Both reload and the flag reset run on the main thread before any page callback, so the
        // next onPageFinished sees the cleared flag unless a new error arrives.
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                flag_noNetwork = false;
            }
        });
        no_network = (ImageView) find(R.id.no_network);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initData; without it EventBus would keep delivering
        // PostData events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        // WebView settings, client and bridge handlers must all be set before reload, or the first
        // page would load without the bridge client or its handlers.
        setWebView();
        setWebViewClient();
        setAllHandler();
        reload();
    }

    /**
     * Builds the query from the stored preferences "curToken" and "current_id" plus the device
     * UUID, and sends the SJExApi header map with the request; initData, swipe refresh and
     * PostData events all call this.
     */
    public void reload() {
        webView.loadUrl("https://notice.example/index.php/Api/HomepageWebview/notification?token=" + getSP("curToken") + "&area_id=" + getSP("current_id") + "&device_id=" + DeviceUtils.getUUID(context), SJExApi.getHeaderMap(context));
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_notification2;
    }

    /**
     * 设置WebView
     */
    private void setWebView() {
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        WebSettings webSettings = webView.getSettings();
        // Appends app markers and the version code to the default user agent, so the page can tell
        // it runs inside this app.
        String userAgent = webSettings.getUserAgentString() + " developer/sjapp platform/yimentong version/" + WebViewInfoBean.getVersionCode(context);
        webSettings.setUserAgentString(userAgent);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        String appCachePath = getActivity().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        // 1024 * 1024 * 10 = 10,485,760 bytes, a 10 MB cap on the app cache kept in the private
        // "cache" directory.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
    }

    /**
     * 设置WebViewClient
     */
    protected void setWebViewClient() {
        // The base URL given to the bridge client is the page's host; each override calls super
        // first so the bridge client still does its own handling.
        webView.setWebViewClient(new BridgeWebViewClient(webView, "https://notice.example/") {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the swipe spinner whether the load succeeded or failed.
                srl_refresh.setRefreshing(false);
                if (flag_noNetwork) {
                    no_network.setVisibility(View.VISIBLE);
                } else {
                    no_network.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                flag_noNetwork = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }


    private Bitmap mShareBitmap;
    /**
     * Receives the message that the share thread sends once the cover bitmap is ready, and builds
     * the share from the title, description and url fields plus that bitmap; a missing field or
     * any other exception shows a "share failed" toast instead of opening the panel.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 235425:
                    // 图片加载完毕，开始分享
                    try {
                        setShare(mShareJson.getString("title"), mShareJson.getString("description"), new UMImage(context, mShareBitmap), mShareJson.getString("url"));
                        openShare();
                    } catch (Exception e) {
                        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    private void setAllHandler() {

        //initHandler（h5调用）方法已经执行，桥已打通
        webView.registerHandler("initHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                bridgeSuccess = true;
            }
        });

        //当 h5 返回给java层一个 handlerName 不存在的数据，会触发这个 handler ,用于使用者的自定义处理
        webView.setDefaultHandler(new DefaultHandler());

        //getDeviceInfoHandler（h5调用）
        webView.registerHandler("getDeviceInfoHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies with the device info that WebViewInfoBean builds from the context.
                function.onCallBack(WebViewInfoBean.getDeviceInfo(context));
            }
        });

        //exitHandler（h5调用）
        webView.registerHandler("exitHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies with the 302 status code and takes no other action.
                function.onCallBack(WebViewInfoBean.sStatusCode302);
            }
        });

        //loginHandler（h5调用），打开登录页
        webView.registerHandler("loginHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies 200 before starting the login screen, with the "visit" extra set to
                // false.
                function.onCallBack(WebViewInfoBean.sStatusCode200);
                Intent intent = new Intent(context, LoginActivityChowing.class);
                intent.putExtra("visit",false);
                startActivity(intent);
            }
        });

        //checkLoginHandler（h5调用）
        webView.registerHandler("checkLoginHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies with the current user info, so the page can check whether someone is
                // logged in.
                function.onCallBack(WebViewInfoBean.getUserInfo(context));
            }
        });

        //showImagesHandler（h5调用）
        webView.registerHandler("showImagesHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Non-null data is passed unparsed to the image viewer as the "json" extra and
                // answered with 200; null data gets 204 and starts nothing.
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

        //getLocationHandler（h5调用）
        webView.registerHandler("getLocationHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getLatAndLng(context));
            }
        });

        //getNetworkHandler（h5调用）
        webView.registerHandler("getNetworkHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getNetworkType(context));
            }
        });

        //showMapHandler（h5调用）
        webView.registerHandler("showMapHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies 500 and only logs the map data.
                function.onCallBack(WebViewInfoBean.sStatusCode500);
                Logger.i("showMapHandler DATA: \n" + data);
            }
        });

        //setPageInfoHandler（h5调用）
        webView.registerHandler("setPageInfoHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies with WebViewInfoBean's page info and ignores the data the page sends.
                function.onCallBack(WebViewInfoBean.getPageInfo());
            }
        });

        //navCtlHandler（h5调用）
        webView.registerHandler("navCtlHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies 204 without acting on the data.
                function.onCallBack(WebViewInfoBean.sStatusCode204);
            }
        });

        //openShareHandler（h5调用）
        webView.registerHandler("openShareHandler", new BridgeHandler() {
            // Bad JSON is caught here and answered with 302. The success path sends no bridge
            // reply; the page only sees the share panel open.
            @Override
            public void handler(String data, final CallBackFunction function) {
                try {
                    mShareJson = new JSONObject(data);
                    // Glide's blocking get() cannot run on the main thread, so the cover is loaded
                    // on a new thread at its original size.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 加载图片
                            try {
                                // getString throws when "cover" is absent, so a payload without a
                                // cover ends in the catch below and is answered with 302.
                                if (mShareJson != null && mShareJson.getString("cover") != null) {
                                    mShareBitmap = Glide.with(context).asBitmap().load(mShareJson.getString("cover")).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                    handler.sendEmptyMessage(235425);
                                }
                            } catch (Exception e) {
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

        //openMotionShakeHandler
        webView.registerHandler("openMotionShakeHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies 302, so the page gets the same code that exitHandler sends.
                function.onCallBack(WebViewInfoBean.sStatusCode302);
            }
        });

        //openNewWindow（h5调用）
        initOpenNewWindow();

    }

    /**
     * 打开新页面
     */
    private void initOpenNewWindow() {

        // Routes the page's open-window requests by the "module" field: "newscatlist" opens more
        // articles through viewMoreNews, and any other name goes to handleModules along with the
        // whole JSON. json.get throws on a missing key, so bad JSON or a missing module lands in
        // the catch, which only prints the stack trace and sends no reply.
        webView.registerHandler("openNewWindowHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Logger.i("关键：\n" + data);
                try {

                    JSONObject json = new JSONObject(data);
                    Object module = json.get("module");

                    if (module == null) {
                        function.onCallBack(WebViewInfoBean.sStatusCode302);
                        return;
                    }

                    //文章系列需要特别处理（看更多的文章系列）
                    if (module.toString().equals("newscatlist")) {
                        WebViewInfoBean.viewMoreNews(context, json);
                    } else {
                        WebViewInfoBean.handleModules(context, module.toString(), json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the main thread because reload touches the WebView. A missing isChange becomes "" so
     * the equals check cannot fail on null; for example {isChange: "no"} or an empty map leaves
     * the page alone, and only "yes" reloads it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostData event) {
        Map<String, String> map = event.getMap();
        String isChange = (map.get("isChange") != null) ? map.get("isChange") : "";
        if (isChange.equals("yes")) {
            reload();
        }
    }
}
