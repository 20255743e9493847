/*
 * Hosts the news page in a JS-bridge WebView and answers the page's native requests. initData
 * registers for EventBus, fills in the village name, configures the WebView settings and client,
 * registers the bridge handlers and only then loads the page, so the page's first bridge calls
 * find their handlers. Handlers reply through their callback with status strings or device data
 * from WebViewInfoBean; some also open activities, run a share flow or switch a shake detector on
 * or off. Load errors set a flag that the next finished page turns into the no-network image, and
 * a PostData event with isChange "yes" reloads the page for the new village.
 */
package com.sj33333.enterprises.nanzhuang.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.sj33333.enterprises.nanzhuang.activity.SwitchAreaActivity;
import com.sj33333.enterprises.nanzhuang.activity.ViewPagerActivityEx;
import com.sj33333.enterprises.nanzhuang.bean.WebViewInfoBean;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.sj33333.enterprises.nanzhuang.utils.PDFUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {

    BridgeWebView webView;
    private SwipeRefreshLayout srl_refresh;
    private TextView name;
    private ImageView selectVillage;

    /**
     * Set by onReceivedError during a load and read in onPageFinished; cleared only on
     * pull-to-refresh, so after a failed load the image stays until the user refreshes.
     */
    private boolean flag_noNetwork;
    private ImageView no_network;

    private boolean bridgeSuccess;
    private String moreButtonJsonString;
    private SensorManager sensorManager = null;
    private Sensor sensor = null;
    private SensorEventListener listener = null;
    //摇一摇震动
    private Vibrator mVibrator;
    private SoundPool sndPool;
    private Map<Integer, Integer> loadSound;
    /**
     * Time in ms of the last accepted shake; because it starts at 0, the first shake passes the
     * 2000 ms gap check at once.
     */
    private long lastUpdateTime;
    /**
     * 分享相关
     */
    private JSONObject mShareJson;
    /**
     * Cover image loaded by the share worker thread and read by the handler once message 235425
     * arrives.
     */
    private Bitmap mShareBitmap;
    /**
     * Built on the thread that creates the fragment, so handleMessage runs there rather than on
     * the share worker; a missing title, description or url key throws and shows a share-failed
     * toast instead.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 235425: {
                    try {
                        setShare(mShareJson.getString("title"),
                                mShareJson.getString("description"),
                                new UMImage(context, mShareBitmap), mShareJson.getString("url"));
                        openShare();
                    } catch (Exception e) {
                        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };
    private ArrayList<Object> buttonList;
    private String mPDFurl;

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_news2;
    }

    @Override
    protected void initView() {
        webView = (BridgeWebView) find(R.id.bwv_new);
        srl_refresh = (SwipeRefreshLayout) find(R.id.srl_refresh);
        // The load is asynchronous, so the flag is cleared before that new load can report an
        // error or finish.
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                flag_noNetwork = false;
            }
        });
        name = (TextView) find(R.id.tv_village_name);
        selectVillage = (ImageView) find(R.id.iv_select_village);
        selectVillage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SwitchAreaActivity.class));
            }
        });

        no_network = (ImageView) find(R.id.no_network);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        // Undoes the EventBus registration from initData and any shake listener, so a destroyed
        // fragment gets no more events or sensor callbacks.
        EventBus.getDefault().unregister(this);
        if (sensorManager != null && listener != null) {
            sensorManager.unregisterListener(listener);
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // Registration comes first so a village-change event posted while the page loads is not
        // missed.
        EventBus.getDefault().register(this);
        name.setText(SJExApi.getSP(context, "curVillageName"));
        setWebView();
        setWebViewClient();
        setAllHandler();
        reload();
    }

    @Override
    protected void initListener() {


    }

    public void reload() {
        // Shared by initData, pull-to-refresh and the village-change event; each load sends the
        // header map from SJExApi.
        webView.loadUrl(SJExApi.getNewsFragmentUrl(context), SJExApi.getHeaderMap(context));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, both keyed by the class's simple name.
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    private void setWebView() {
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        /*显示优先级别*/
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        /*设置js交互自定义参数*/
        WebSettings s = webView.getSettings();
        // Appends fixed markers and the app version code to the default user agent, where the page
        // can read them.
        s.setUserAgentString(s.getUserAgentString()
                + " developer/sjapp platform/yimentong version/" +
                WebViewInfoBean.getVersionCode(context));
        s.setDomStorageEnabled(true);//开启本地DOM存储
        /*开启缓存*/
        s.setAppCacheEnabled(true);
        String cacheDirPath = getActivity().getDir("cache", Context.MODE_PRIVATE).getPath();
        s.setAppCachePath(cacheDirPath);
        // 10 × 1024 × 1024 = 10,485,760 bytes of app cache.
        s.setAppCacheMaxSize(1024 * 1024 * 10);
        s.setUseWideViewPort(true);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        s.setAllowFileAccess(true);


    }

    protected void setWebViewClient() {
        // Each override calls super first so the bridge library keeps its own handling of page and
        // URL events.
        webView.setWebViewClient(new BridgeWebViewClient(webView, "https://portal.example/") {
            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                // The spinner stops whether the load succeeded or failed.
                srl_refresh.setRefreshing(false);
                if (flag_noNetwork) {
                    SJExApi.toast(context, "网络状态不好");
                    no_network.setVisibility(View.VISIBLE);
                } else {
                    no_network.setVisibility(View.GONE);
                }


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Only marks the failure; the toast and the no-network image are shown later in
                // onPageFinished.
                flag_noNetwork = true;
            }
        });

    }

    private void setAllHandler() {
        //初始化握手
        webView.registerHandler("initHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                bridgeSuccess = true;
            }
        });
        //默认
        webView.setDefaultHandler(new DefaultHandler());

        //获取设置信息
        webView.registerHandler("getDeviceInfoHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getDeviceInfo(context));
            }
        });
        //退出登录
        webView.registerHandler("exitHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //执行回调
                function.onCallBack(WebViewInfoBean.sStatusCode302);
            }
        });
        //用户登录
        webView.registerHandler("loginHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The reply is sent before the login screen opens, with "visit" set to false.
                function.onCallBack(WebViewInfoBean.sStatusCode200);
                Intent intent = new Intent(context, LoginActivityChowing.class);
                intent.putExtra("visit", false);
                startActivity(intent);
            }
        });
        //检测是否登录
        webView.registerHandler("checkLoginHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getUserInfo(context));
            }
        });
        //启动一个显示图片的activity
        webView.registerHandler("showImagesHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Null data replies 204; otherwise the raw JSON string is passed unparsed to the
                // image viewer under the "json" extra.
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
        //定位
        webView.registerHandler("getLocationHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getLatAndLng(context));
            }
        });
        //获取网络状态
        webView.registerHandler("getNetworkHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getNetworkType(context));
            }
        });
        //展示地图
        webView.registerHandler("showMapHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Replies 500 at once and only logs the request data.
                function.onCallBack(WebViewInfoBean.sStatusCode500);
                Logger.i("showMapHandler DATA: \n" + data);
            }
        });
        //设置页面信息
        webView.registerHandler("setPageInfoHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getPageInfo());
            }
        });
        //原生native导航栏定制
        webView.registerHandler("navCtlHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Replies 204 without reading the data.
                function.onCallBack(WebViewInfoBean.sStatusCode204);
            }
        });
        //打开分享
        webView.registerHandler("openShareHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Parsing happens on the bridge call, and a parse error replies 302; the cover
                    // is then loaded on a new thread because Glide's blocking get() may not run on
                    // the main thread.
                    mShareJson = new JSONObject(data);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getString throws rather than returning null when "cover" is
                                // absent, so a missing cover ends in the catch below and the
                                // worker thread replies 302.
                                if (mShareJson != null && mShareJson.getString("cover") != null) {
                                    // SIZE_ORIGINAL on both sides keeps the cover at its own pixel
                                    // size.
                                    mShareBitmap = Glide.with(context).asBitmap().load(
                                            mShareJson.getString("cover")).into(Target.SIZE_ORIGINAL,
                                            Target.SIZE_ORIGINAL).get();
                                    // Hands off to the handler to open the share panel; no bridge
                                    // reply is sent on success.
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
        //原生注册摇一摇
        webView.registerHandler("openMotionShakeHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Logger.i("openMotionShakeHandler原生注册被调用: \n" + data);
                try {
                    // Missing or non-numeric "open" or non-JSON data ends in the catch and replies
                    // 302; values other than 1 and 0 get no reply at all.
                    int open = new JSONObject(data).getInt("open");
                    if (open == 1) {
                        // Dropping the earlier listener first keeps a second open=1 request from
                        // registering two listeners that would both fire on one shake.
                        if (sensorManager != null && listener != null) {
                            sensorManager.unregisterListener(listener);
                        }
                        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                        {
                            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            listener = new SensorEventListener() {
                                @Override
                                public void onSensorChanged(SensorEvent event) {
                                    // Any axis above 15 m/s² counts, as long as more than 2000 ms
                                    // have passed since the last accepted shake. Example: x=16 at
                                    // t=10000 fires; x=17 at t=11500 is 1500 ms later and is
                                    // ignored; at t=12100 it fires again.
                                    float x = Math.abs(event.values[0]);
                                    float y = Math.abs(event.values[1]);
                                    float z = Math.abs(event.values[2]);
                                    long currentUpdateTime = System.currentTimeMillis();
                                    long timeInterval = currentUpdateTime - lastUpdateTime;
                                    if ((x > 15.0f || y > 15.0f || z > 15.0f)
                                            && timeInterval > 2000) {
                                        lastUpdateTime = currentUpdateTime;
                                        // Pattern reads wait 500 ms, buzz 200, wait 500, buzz 200;
                                        // -1 plays it once without repeating.
                                        mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
                                        // Sound plays only when a pool exists and the map holds an
                                        // entry for key 0, at full volume on both sides, priority
                                        // 0, no loop and rate 1.2.
                                        if (sndPool != null && loadSound != null && loadSound.get(0) != null) {
                                            sndPool.play(loadSound.get(0), 1, 1, 0, 0, 1.2f);
                                        }
                                        // Tells the page a shake happened, sending empty data, and
                                        // just logs the page's reply.
                                        webView.callHandler("motionShakeHandler", "", new CallBackFunction() {
                                            @Override
                                            public void onCallBack(String data) {
                                                Logger.i(data);
                                            }
                                        });
                                        // The pattern spans 500+200+500+200 = 1400 ms; at 1000 ms
                                        // it is inside the second pause, which began at 700 ms, so
                                        // this cancel keeps the second buzz from starting. The
                                        // null check covers open=0 having cleared mVibrator in the
                                        // meantime.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                if (mVibrator != null) {
                                                    mVibrator.cancel();
                                                }
                                            }
                                        }, 1000);
                                    }
                                }

                                @Override
                                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                                }
                            };
                        }
                        // Registration happens on every open=1, after any old listener was removed
                        // above.
                        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                        function.onCallBack(WebViewInfoBean.sStatusCode200);
                    } else if (open == 0) {
                        // Clears all shake state so a later open=1 rebuilds it from scratch and
                        // onDestroy finds nothing to unregister.
                        if (sensorManager != null && listener != null && sensor != null) {
                            sensorManager.unregisterListener(listener, sensor);
                        }
                        listener = null;
                        sensor = null;
                        sensorManager = null;
                        if (mVibrator != null) {
                            mVibrator.cancel();
                            mVibrator = null;
                        }
                        function.onCallBack(WebViewInfoBean.sStatusCode200);
                    }
                } catch (Exception e) {
                    function.onCallBack(WebViewInfoBean.sStatusCode302);
                }
            }
        });
        //打开新的webview
        initOpenNewWindow();
    }

    /**
     * Routes page requests for new screens by their "module" field.
     */
    private void initOpenNewWindow() {
        webView.registerHandler("openNewWindowHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Logger.i("关键：\n" + data);
                try {
                    JSONObject json = new JSONObject(data);
                    // get throws when "module" is missing; the outer catch only prints the error,
                    // so no reply reaches the page.
                    String viewType = json.get("module").toString();
                    if (viewType == null) {
                        function.onCallBack(WebViewInfoBean.sStatusCode302);
                        return;
                    }
                    // None of these branches sends a bridge reply on success.
                    if (viewType.equals("newscatlist")) {
                        WebViewInfoBean.viewMoreNews(context,json);
                    } else if (viewType.equals("pdf")) {
                        // Any failure in the PDF handler falls back to the generic module handler
                        // with the same JSON.
                        try {
                            PDFUtil.handlePdf(context, json);
                        } catch (Exception e) {
                            WebViewInfoBean.handleModules(context, viewType, json);
                        }
                    } else {
                        WebViewInfoBean.handleModules(context, viewType, json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostData postData) {
        Map<String, String> map = postData.getMap();
        String isChange = (map.get("isChange") != null) ? map.get("isChange") : "";
        if (isChange.equals("yes")) {
            name.setText(SJExApi.getSP(context, "curVillageName"));
            reload();
        }

    }
}
