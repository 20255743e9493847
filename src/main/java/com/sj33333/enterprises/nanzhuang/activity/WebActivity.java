/*
 * A screen that hosts a JavaScript bridge web page and answers the page's calls with native
 * features. initData configures the web view, installs its page and browser clients, registers
 * every named bridge handler and then loads the URL from the launching intent. Handlers that do
 * slow work (parsing navigation JSON, fetching a share cover) run on a new thread and post message
 * 123456 or 235425 to the main-thread handler, which then updates views or opens sharing. A file
 * request from the page is held in mFilePathCallback or mUploadMessage until onActivityResult
 * answers it through compressPicture or answerChooserWithNothing. onDestroy tears down the web
 * view, sensor, sound pool and compressed files.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.utils.ConvertUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.github.lzyzsd.jsbridge.WebViewScrollListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.adapters.TipsAdapter;
import com.sj33333.enterprises.nanzhuang.bean.PDFBean;
import com.sj33333.enterprises.nanzhuang.bean.WebViewInfoBean;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.picker.ChooserPickerWindow;
import com.sj33333.enterprises.nanzhuang.picker.PickerAchieve;
import com.sj33333.enterprises.nanzhuang.utils.PDFUtilNew;
import com.sj33333.enterprises.nanzhuang.utils.PhotoUriUtils;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.DownDialog;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.TipsDialog;
import com.sj33333.picker.picker.PickerActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.media.UMImage;
import com.zhihu.matisse.Matisse;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Activity whose layout, view lookup and listener wiring are driven by the base class hooks
 * getLayoutResID, initView, initListener and initData; it also receives pull-to-refresh
 * (onRefresh) and web view scroll callbacks (onScrollChanged, left empty).
 */
public class WebActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, WebViewScrollListener {

    /**
     * Bridge-capable web view from the layout; every handler below is registered on it, native
     * code calls back into the page through callHandler, and onDestroy stops and destroys it.
     */
    BridgeWebView webView;
    /**
     * Becomes true once the page calls the "initHandler" bridge handler.
     */
    boolean bridgeSuccess = false;
    private ImageView no_network;
    private TextView tv_myPoint;
    private TextView mTitle;
    private LinearLayout mBtnBack;
    private LinearLayout layout_myPoint;
    private String token = "";
    protected Activity context;
    private DownDialog dialog;
    /**
     * While true, onPageFinished turns network image loading back on and resets this flag to
     * false, so images are unblocked once per finished page.
     */
    boolean blockLoadingNetworkImage = false;
    /**
     * Raw button objects from the last navCtlHandler call. The same list instance is handed to
     * MoreButtonAdapter, so the bridge thread clears and refills it in place and the adapter only
     * needs notifyDataSetChanged.
     */
    private ArrayList<Object> buttonList = new ArrayList<>();
    private TextView btnClose;
    private TextView mCancelButtons;
    private TextView btnMore;
    private ListView mButtonListview;
    private View mBlankArea;
    private MoreButtonAdapter mBtnListAdapter;
    private String title;
    /**
     * leftButton and the three left-button strings are filled by message 123456 when the page asks
     * for a left-side single button; once true, the back button opens a confirm dialog instead of
     * closing.
     */
    private boolean leftButton;
    private String leftButtonString;
    private String onlyOneButtonString;
    /**
     * Set with onlyOneButtonString when the page sends exactly one button not placed on the left;
     * btn_more then sends that button's JSON straight to the page instead of opening the list.
     * Neither this flag nor leftButton is set back to false anywhere in this class.
     */
    private boolean onlyOneButton;
    private String leftButtonConfirmString;
    private String leftButtonCancelString;
    private RelativeLayout mMoreButtonLayout;
    /**
     * Match-parent parameters shared by the fullscreen video container and the video view placed
     * inside it.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * The sensor manager, accelerometer and listener are created together by
     * openMotionShakeHandler with open=1 and cleared together on open=0 and in onDestroy;
     * unregistering is attempted only when all three are non-null.
     */
    private SensorManager sensorManager = null;
    private Sensor sensor = null;
    private SensorEventListener listener = null;
    private Vibrator mVibrator;
    private SoundPool sndPool;
    /**
     * Maps index 0 and 1 to SoundPool sample ids; filled on a background thread by loadSound, so
     * entries appear some time after initData.
     */
    private Map<Integer, Integer> loadSound;
    /**
     * Time in milliseconds of the last accepted shake; the sensor listener uses it to allow at
     * most one shake event per 2000 ms.
     */
    private long lastUpdateTime;
    /**
     * mShareBitmap and mShareJson are written by bridge handlers and their background threads and
     * read by message 235425 on the main thread to build the share content.
     */
    private Bitmap mShareBitmap;
    private JSONObject mShareJson;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_web;
    }

    private LinearLayout mLlMore;
    private ImageView mIvMoreShare;
    private ImageView mIvMoreCollect;
    /**
     * Last raw JSON string received by navCtlHandler.
     */
    private String moreButtonJsonString;
    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * looper and both message codes run their view updates there. Code 123456 carries a navigation
     * map in msg.obj; code 235425 carries nothing and reads mShareJson and mShareBitmap.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 123456:
                    // The adapter is built on the first navigation message and reused afterwards;
                    // because it wraps buttonList directly, later messages only need to announce
                    // that the list already changed.
                    if (mBtnListAdapter == null) {
                        mBtnListAdapter = new MoreButtonAdapter(buttonList, context);
                        mButtonListview.setAdapter(mBtnListAdapter);
                    } else {
                        mBtnListAdapter.notifyDataSetChanged();
                    }
                    try {
                        Map map = (Map) msg.obj;
                        Log.e("now button string", map.toString());
                        // A "name" entry labels the right-hand button; it is shown when "side" is
                        // absent or equals "right", and with side "left" the name is instead used
                        // as the dialog's confirm text.
                        if (map.get("name") != null) {
                            if (map.get("side") != null) {
                                if (map.get("side").toString().equals("right")) {
                                    btnMore.setText(map.get("name").toString());
                                    btnMore.setVisibility(View.VISIBLE);
                                }
                            } else {
                                btnMore.setText(map.get("name").toString());
                                btnMore.setVisibility(View.VISIBLE);
                            }
                        }
                        // "one" holds the JSON of a single button. Example:
                        // {"name":"Save","one":"{...}","side":"left","cancelButtonTitle":"No"}
                        // turns on leftButton with confirm "Save" and cancel "No"; the same map
                        // without "side" turns on onlyOneButton and shows "Save" on btnMore.
                        if (map.get("one") != null) {
                            if (map.get("side") != null) {
                                if (map.get("side").toString().equals("left")) {
                                    leftButton = true;
                                    leftButtonString = (String) map.get("one");
                                    leftButtonConfirmString = (String) map.get("name");
                                    leftButtonCancelString = (String) map.get("cancelButtonTitle");
                                } else {
                                    onlyOneButton = true;
                                    onlyOneButtonString = map.get("one").toString();
                                }

                            } else {
                                onlyOneButton = true;
                                onlyOneButtonString = map.get("one").toString();
                            }
                        }
                        if (map.get("title") != null) {
                            mTitle.setText(map.get("title").toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 235425:
                    // Any missing key in mShareJson (title, description or url) throws inside the
                    // try, so nothing is shared and only the stack trace is printed.
                    try {
                        setShare(mShareJson.getString("title"), mShareJson.getString("description"), new UMImage(context, mShareBitmap), mShareJson.getString("url"));
                        openShare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    };
    /**
     * Directory under external storage that receives compressed images; compressPicture creates it
     * when absent.
     */
    private String fileCat = Environment.getExternalStorageDirectory() + "/grep";
    /**
     * Compressed images handed to the page; onDestroy deletes each of them.
     */
    private final List<File> compressedFiles = new ArrayList<>();
    /**
     * Set by onReceivedError and read by onPageFinished to show the no-network image; only
     * onRefresh sets it back to false, so one error keeps the image visible across later page
     * loads until a pull-to-refresh.
     */
    private boolean flag_noNetwork;
    private SwipeRefreshLayout mSrl;
    /**
     * Path chosen by createCameraIntent for the camera's output; onActivityResult reads it when
     * the camera returns OK without data.
     */
    String mCameraFilePath;
    private EditText mEtSearch;
    private TextView mTvSearch;
    private String phone;
    /**
     * True when the start URL contains "search"; the back button then skips web history and goes
     * straight to the left-button action.
     */
    private boolean isSearch;
    ImageView ivTabSearch;
    private String type1Url;
    /**
     * Download address used by getPdf, which returns at once while it is null or empty.
     */
    private String mPDFurl;
    /**
     * fullscreenContainer, customView and customViewCallback describe the fullscreen video
     * overlay; customView is non-null exactly while an overlay is shown.
     */
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Favourite state from the server, 0 for not saved and 1 for saved; sendCollect flips it after
     * a successful request.
     */
    private int isCollect = 0;
    private String newsId;
    private LinearLayout mLlSearch;

    @Override
    public void initData() {
        context = this;
        isSearch = false;
        SJExApi.getHeaderMap(context);


        setWebView();
        setWebViewClient();
        setWebChromeClient();
        setAllHandler();

        Intent intent = getIntent();
        Log.i(getClass().getSimpleName(), "type是：" + (intent.hasExtra("type") ? intent.getStringExtra("type") : "no"));
        Log.i(getClass().getSimpleName(), "module是：" + (intent.hasExtra("module") ? intent.getStringExtra("module") : "no"));
        Log.i(getClass().getSimpleName(), "id是：" + (intent.hasExtra("news_id") ? intent.getStringExtra("news_id") : "no"));
        Log.i(getClass().getSimpleName(), "title是：" + (intent.hasExtra("title") ? intent.getStringExtra("title") : "no"));
        Log.i(getClass().getSimpleName(), "cover是：" + (intent.hasExtra("cover") ? intent.getStringExtra("cover") : "no"));
        Log.i(getClass().getSimpleName(), "url是：" + (intent.hasExtra("url") ? intent.getStringExtra("url") : "no"));
        if (intent.hasExtra("url")) {
            webView.loadUrl(intent.getStringExtra("url"));
            // Any start URL containing the text "search" enables the search bar; its button loads
            // the search page with the typed keyword appended to the query as it stands.
            if (intent.getStringExtra("url").contains("search")) {
                isSearch = true;
                mLlSearch.setVisibility(View.VISIBLE);
                mTvSearch.setVisibility(View.VISIBLE);
                mTvSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.loadUrl("http://app.example/app/news/search?keyword=" + mEtSearch.getText().toString());
                    }
                });
            }
        }

        if (intent.getStringExtra("title") != null)
            mTitle.setText(intent.getStringExtra("title"));

        // For module "newswebview", "parameters" is a JSON string whose "type" picks the header:
        // "0" keeps the defaults, "1" shows only the favourite icon (share stays invisible but
        // keeps its space), "2" shows both; other values change nothing. A missing "type" throws
        // and skips the block.
        if (intent.hasExtra("module") && intent.getStringExtra("module").equals("newswebview")
                && intent.hasExtra("parameters")) {
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("parameters"));
                String type = jsonObject.getString("type");
                if (jsonObject.has("title")) mTitle.setText(jsonObject.getString("title"));
                switch (type) {
                    case "0":
                        break;
                    case "1":
                        btnMore.setVisibility(View.GONE);
                        mLlMore.setVisibility(View.VISIBLE);
                        mIvMoreShare.setVisibility(View.INVISIBLE);
                        mIvMoreCollect.setVisibility(View.VISIBLE);
                        chechCollectState();
                        break;
                    case "2":
                        btnMore.setVisibility(View.GONE);
                        mLlMore.setVisibility(View.VISIBLE);
                        mIvMoreShare.setVisibility(View.VISIBLE);
                        mIvMoreCollect.setVisibility(View.VISIBLE);
                        chechCollectState();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        PushAgent.getInstance(context).onAppStart();

        // Pool of at most two simultaneous streams on the music stream; the shake listener plays
        // sample 0 from it.
        sndPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 5);
        loadSound = loadSound(sndPool, context);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * 设置状态栏是否可见
     */
    private void setStatusBarVisibility(boolean visible) {
        // setFlags only touches the bits in the mask, so passing 0 clears FLAG_FULLSCREEN and
        // shows the status bar, while passing FLAG_FULLSCREEN sets it and hides the bar.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    private void setWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Only one fullscreen video at a time: a second request is refused immediately by
                // telling its callback the view is already hidden.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                // The video view is wrapped in a black, touch-consuming container and laid over
                // the whole window decor, then the status bar is hidden and the screen forced to
                // landscape.
                FrameLayout decor = (FrameLayout) getWindow().getDecorView();
                fullscreenContainer = new FullScreenVideo(context);
                fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
                decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
                customView = view;
                setStatusBarVisibility(false);
                customViewCallback = callback;
                //设置横屏
                WebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                // Portrait is requested before the null check, so even a hide call with no overlay
                // showing restores portrait.
                WebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (customView == null) {
                    return;
                }

                setStatusBarVisibility(true);
                FrameLayout decor = (FrameLayout) getWindow().getDecorView();
                // Removing the container, clearing both fields and then telling the page's
                // callback lets onShowCustomView accept the next fullscreen request.
                decor.removeView(fullscreenContainer);
                fullscreenContainer = null;
                customView = null;
                customViewCallback.onCustomViewHidden();
                webView.setVisibility(View.VISIBLE);
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Only one file request may be pending; while one is, a new request returns true
                // without keeping the new callback.
                if (mFilePathCallback != null) {
                    return true;
                }
                mFilePathCallback = filePathCallback;
                // A fresh picker window is built per request; its error dismissal answers the page
                // with null so the page can ask again, and results arriving later are delivered by
                // onActivityResult.
                builder = new ChooserPickerWindow.Builder();
                builder.setPicker(111, 112, 113).setDimssListener(new ChooserPickerWindow.OnDimissListenerEx() {
                    @Override
                    public void onErrorDimiss() {
                        mFilePathCallback.onReceiveValue(null);
                        mFilePathCallback = null;
                    }

                    @Override
                    public void onSuccessDimiss() {
                        Log.e("1", "2");
                    }
                }).show(context, WebActivity.this, getLayoutResID());

                return true;
            }

            // These openFileChooser overloads are not part of the public WebChromeClient API, so
            // they carry no @Override; all of them funnel into the single-argument form.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // Same single-pending rule as onShowFileChooser, applied to the single-Uri
                // callback; the request goes to the system chooser and returns through
                // FILECHOOSER_RESULTCODE.
                if (mUploadMessage != null) {
                    return;
                }
                mUploadMessage = uploadMsg;
                startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    private void setWebView() {
        // Software and hardware layers are both turned off for the web view before the settings
        // are applied.
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        WebSettings webSettings = webView.getSettings();
        String mCurrentUA = webSettings.getUserAgentString();
        // The app suffix is appended to the existing user agent, producing for example "<default
        // agent> developer/sjapp platform/android version/<versionCode>", so pages can tell they
        // run inside this app.
        webSettings.setUserAgentString(mCurrentUA + " " + "developer/sjapp platform/android version/" + WebViewInfoBean.getVersionCode(context));
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void setAllHandler() {
        // Each registerHandler binds a name the page can call; the CallBackFunction passed in
        // carries the reply string back to the page's callback.
        webView.registerHandler("initHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                bridgeSuccess = true;
            }
        });
        // Handles page messages that name no registered handler.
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
                // The reply is sent before finish so the page's callback still receives the 200
                // code.
                function.onCallBack(WebViewInfoBean.sStatusCode200);
                finish();
            }
        });

        webView.registerHandler("loginHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("webview", "loginHandler!");
                function.onCallBack(WebViewInfoBean.sStatusCode200);
                // Answers the page, then replaces this screen with the login screen.
                Intent intent = new Intent(context, ESPLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        webView.registerHandler("checkLoginHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Logger.i("看看有什么：\n" + WebViewInfoBean.getUserInfo(context));
                function.onCallBack(WebViewInfoBean.getUserInfo(context));
            }
        });

        webView.registerHandler("showImagesHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("data", data);
                // The page's JSON is passed unchanged as the "json" extra of the image viewer; a
                // null payload gets code 204 and opens nothing.
                if (data != null) {
                    Intent intent = new Intent(context, ViewPagerActivityEx.class);
                    intent.putExtra("json", data);
                    startActivity(intent);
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
                // The page always receives code 500 here; the payload is only logged.
                function.onCallBack(WebViewInfoBean.sStatusCode500);
                Logger.i("showMapHandler DATA: \n" + data);
            }
        });

        webView.registerHandler("setPageInfoHandler", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                try {
                    // mShareJson is replaced even when it has one key or fewer; only with more
                    // than one key does the share icon get a listener that fetches the cover. The
                    // page info reply is sent in every case, parse failure included.
                    mShareJson = new JSONObject(data);
                    if (mShareJson.length() > 1) {
                        mIvMoreShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (mShareJson != null && mShareJson.getString("cover") != null) {
                                                // FutureTarget.get blocks until the cover bitmap is
                                                // loaded, which is why this runs on its own thread;
                                                // the result reaches the main thread through message
                                                // 235425. A missing "cover" key throws and the page
                                                // is sent state code 302.
                                                FutureTarget<Bitmap> futureTarget = Glide.with(context)
                                                        .asBitmap()
                                                        .load(mShareJson.getString("cover"))
                                                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                                                mShareBitmap = futureTarget.get();
                                                handler.sendEmptyMessage(235425);
                                            }
                                        } catch (Exception e) {
                                            function.onCallBack("{\"state_code\":\"302\"}");
                                            e.printStackTrace();
                                        }

                                    }
                                }).start();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(WebViewInfoBean.getPageInfo());
            }
        });

        webView.registerHandler("navCtlHandler", new BridgeHandler() {
            @Override
            public void handler(final String data, final CallBackFunction function) {
                Logger.i("WebActivity 更多按钮：\n" + data);
                // Parsing runs on a new thread and the page gets its 200 reply right away, before
                // the header has changed. The thread builds navInfo with "title", and for a
                // "button" list: zero buttons send the title only; exactly one button with a name
                // gives "name" and its JSON in "one"; a nameless single button or several buttons
                // give the name "更多" and use the list overlay.
                moreButtonJsonString = data;
                if (data != null) {
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Map map = new Gson().fromJson(data, new TypeToken<Map<String, Object>>() {
                                    }.getType());
                                    // With no "button" key, buttonList is left as it was and only
                                    // the title (if non-empty) is posted.
                                    if (map == null) return;
                                    Map navInfo = new HashMap<>();
                                    if (!(map.get("title") == null) && !TextUtils.isEmpty(map.get("title").toString()))
                                        navInfo.put("title", map.get("title").toString());
                                    if (map.get("button") != null) {
                                        buttonList.clear();
                                        ArrayList list = (ArrayList) map.get("button");

                                        // An empty button array clears buttonList and still posts
                                        // the title so the header text updates.
                                        if (list == null || list.size() <= 0) {
                                            Logger.i("没有button");
                                            Message message = new Message();
                                            message.what = 123456;
                                            message.obj = navInfo;
                                            handler.sendMessage(message);
                                            return;
                                        } else {
                                            buttonList.addAll(list);
                                            if (list.size() == 1) {                                                                       // ***********************最终定下是1个button代表只有一个，name代表title，多个按钮代表more选项  ***********************
                                                // The single button is round-tripped through Gson
                                                // into a JSONObject so its "name" can be read
                                                // whatever map type Gson produced; any failure there
                                                // falls back to the generic "更多" label.
                                                String buttonJson = new Gson().toJson(list.get(0));
                                                try {
                                                    JSONObject jsonObject = new JSONObject(buttonJson);
                                                    if (jsonObject.has("name")) {
                                                        navInfo.put("name", jsonObject.get("name").toString());
                                                        navInfo.put("one", buttonJson);
                                                    } else {
                                                        navInfo.put("name", "更多");
                                                    }
                                                    // "side" and, for the left side only,
                                                    // "cancelButtonTitle" are copied so message 123456
                                                    // can choose between the right-hand button and the
                                                    // left confirm dialog.
                                                    if (map.get("side") != null) {
                                                        navInfo.put("side", map.get("side").toString());
                                                        if (map.get("side").toString().equals("left")) {                                   // ***********************最终定下是左侧按钮有cancelButtonTitle代表是独立按钮，没有cancelButtonTitle代表是数组按钮  ***********************
                                                            if (map.get("cancelButtonTitle") != null) {
                                                                navInfo.put("cancelButtonTitle", map.get("cancelButtonTitle").toString());
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    navInfo.put("name", "更多");
                                                }
                                            } else {
                                                navInfo.put("name", "更多");
                                            }
                                        }
                                    }
                                    Message message = new Message();
                                    message.what = 123456;
                                    message.obj = navInfo;
                                    handler.sendMessage(message);
                                }
                            }
                    ).start();

                    function.onCallBack(WebViewInfoBean.sStatusCode200);
                } else {
                    function.onCallBack(WebViewInfoBean.sStatusCode204);
                }
            }
        });

        webView.registerHandler("openShareHandler", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                try {
                    Logger.i("分享json\n" + data);
                    // Same cover pipeline as setPageInfoHandler but started at once. The page gets
                    // no reply on success; a missing "cover" answers 302 from the thread, and
                    // invalid JSON answers 302 here.
                    mShareJson = new JSONObject(data);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mShareJson != null && mShareJson.getString("cover") != null) {
                                    FutureTarget<Bitmap> futureTarget = Glide.with(context)
                                            .asBitmap()
                                            .load(mShareJson.getString("cover"))
                                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                                    mShareBitmap = futureTarget.get();
                                    handler.sendEmptyMessage(235425);
                                }
                            } catch (Exception e) {
                                function.onCallBack("{\"state_code\":\"302\"}");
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
            public void handler(final String data, final CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // "open" = 1 starts shake detection and "open" = 0 stops it; any other number
                    // changes nothing and sends no reply, and a missing key or bad JSON answers
                    // 302.
                    if (jsonObject.has("open")) {
                        int open = jsonObject.getInt("open");
                        if (open == 1) {
                            // Any earlier listener is unregistered before a new one is built, so
                            // repeated open=1 calls never leave two listeners registered.
                            if (sensorManager != null && listener != null && sensor != null)
                                sensorManager.unregisterListener(listener, sensor);
                            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            listener = new SensorEventListener() {
                                @Override
                                public void onSensorChanged(SensorEvent event) {
                                    // Each axis is compared by magnitude against 15 m/s², above
                                    // the roughly 9.8 of gravity alone, so a device at rest never
                                    // triggers. Example: x=16.2 with 2500 ms since the last shake
                                    // fires; the same reading 1500 ms after it is ignored.
                                    float x_sensor = Math.abs(event.values[0]);
                                    float y_sensor = Math.abs(event.values[1]);
                                    float z_sensor = Math.abs(event.values[2]);
                                    long currentTime = System.currentTimeMillis();
                                    long updateTimeTap = currentTime - lastUpdateTime;
                                    if ((x_sensor > 15 || y_sensor > 15 || z_sensor > 15) && updateTimeTap > 2000) {
                                        lastUpdateTime = currentTime;
                                        if (mVibrator != null && mVibrator.hasVibrator()) {
                                            // Pattern values alternate wait and vibrate: wait 500
                                            // ms, vibrate 200, wait 500, vibrate 200; -1 means no
                                            // repeat.
                                            mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
                                        }
                                        // Plays sample 0 at rate 1.2 on both channels, then tells
                                        // the page a shake happened through its
                                        // "motionShakeHandler".
                                        sndPool.play(loadSound.get(0), 1, 1, 0, 0, 1.2f);
                                        webView.callHandler("motionShakeHandler", "yes", null);

                                        // Cancels the vibration 1000 ms later, cutting the pattern
                                        // short.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                if (mVibrator != null)
                                                    mVibrator.cancel();   //只振动一次
                                            }
                                        }, 1000);
                                    }

                                }

                                @Override
                                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                                }
                            };
                            // The 200 reply is sent only when an accelerometer exists; otherwise
                            // the page gets no answer.
                            if (sensorManager != null && sensor != null) {
                                sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                                function.onCallBack(WebViewInfoBean.sStatusCode200);
                            }
                        } else if (open == 0) {
                            // Stopping clears all three sensor fields and the vibrator, so a later
                            // open=1 rebuilds everything from scratch.
                            if (sensorManager != null && listener != null && sensor != null)
                                sensorManager.unregisterListener(listener, sensor);
                            listener = null;
                            sensor = null;
                            sensorManager = null;
                            if (mVibrator != null) {
                                mVibrator.cancel();
                                mVibrator = null;
                            }
                            function.onCallBack(WebViewInfoBean.sStatusCode200);
                        }
                    } else {
                        function.onCallBack(WebViewInfoBean.sStatusCode302);
                    }
                } catch (Exception e) {
                    function.onCallBack(WebViewInfoBean.sStatusCode302);
                }
            }
        });

        initOpenNewWindow();
    }


    public static Map<Integer, Integer> loadSound(final SoundPool pool, final Activity context) {
        // Returns the map at once and fills it on a new thread: key 0 and key 1 hold the pool ids
        // of the two asset sounds once loading has been queued. Callers reading it right after
        // this returns may find it still empty.
        final Map soundPoolMap = new HashMap();

        new Thread() {
            public void run() {
                try {
                    // 载入音频流，返回在池中的id
                    soundPoolMap.put(0, pool.load(context.getAssets().openFd("sound/shake_sound_male.mp3"), 1));
                    soundPoolMap.put(1, pool.load(context.getAssets().openFd("sound/shake_match.mp3"), 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        return soundPoolMap;
    }

    /**
     * 打开新的窗口
     */
    private void initOpenNewWindow() {
        // "module" and "title" are required; when either is missing getString throws, the error is
        // only printed and nothing opens. "url" defaults to the empty string.
        webView.registerHandler("openNewWindowHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    Log.e("openNewWindowHandler", data);
                    JSONObject jsonObject = new JSONObject(data);
                    String module = jsonObject.getString("module");
                    String url = "";
                    if (jsonObject.has("url")) url = jsonObject.getString("url");
                    Intent webIntent = new Intent(WebActivity.this, WebActivity.class);
                    webIntent.putExtra("url", url);
                    webIntent.putExtra("module", module);
                    webIntent.putExtra("title", jsonObject.getString("title"));
                    // "webview" and "newswebview" both open another instance of this screen; the
                    // news variant also forwards "parameters" and "id", which that instance uses
                    // for its header type and favourite requests.
                    if (module.equals("webview")) {
                        startActivity(webIntent);
                    } else if (module.equals("newswebview")) {
                        if (jsonObject.has("parameters")) {
                            webIntent.putExtra("parameters", jsonObject.getString("parameters"));
                        }
                        if (jsonObject.has("id")) {
                            webIntent.putExtra("id", jsonObject.getString("id"));
                        }
                        startActivity(webIntent);
                    } else if (module.equals("guideline")) {
                        Log.e("guideline", jsonObject.getString("parameters"));
                        // For "guideline", "parameters" is a JSON array string of objects with
                        // "title" and "content"; each becomes one inflated tips page shown in a
                        // dialog.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("parameters"));
                        List<View> views = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                            View view = LayoutInflater.from(context).inflate(R.layout.item_tips, null);
                            TextView textView_tips_title = (TextView) view.findViewById(R.id.tv_tips_title);
                            textView_tips_title.setText(jsonObjectItem.getString("title"));
                            TextView textView_tips_content = (TextView) view.findViewById(R.id.tv_tips_content);
                            textView_tips_content.setText(jsonObjectItem.getString("content"));
                            views.add(view);
                        }
                        TipsAdapter tipsAdapter = new TipsAdapter(views);
                        TipsDialog dialog = new TipsDialog(context, jsonArray, tipsAdapter, R.style.customdialog);
                        dialog.show();
                    } else if (module.equals("CorpCircle")) {
                        Intent intent = new Intent(WebActivity.this, EspCorpCircleActivity.class);
                        startActivity(intent);
                    } else if (module.equals("pdf") || module.equals("word") || module.equals("excel")) {
                        final String specialUrl = url;
                        // The file name is the text after the last slash, e.g. "…/docs/report.pdf"
                        // gives "report.pdf"; write permission is requested before the document is
                        // handed to PDFUtilNew.
                        final String title = url.substring(url.lastIndexOf("/") + 1);
                        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        if (aBoolean) {
                                            PDFUtilNew.handlePdfByX5(WebActivity.this, specialUrl, title);
                                        } else {
                                            Toast.makeText(context, "请给权限", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void setWebViewClient() {
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            // Extends the bridge's own client, so the super calls here keep the bridge's message
            // handling working.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("page", "finish");
                // After each page: unblock images if needed, stop the refresh spinner and show or
                // hide the no-network image from flag_noNetwork.
                if (blockLoadingNetworkImage) {
                    webView.getSettings().setBlockNetworkImage(false);
                    blockLoadingNetworkImage = false;
                }
                mSrl.setRefreshing(false);
                if (flag_noNetwork) {
                    no_network.setVisibility(View.VISIBLE);
                } else {
                    no_network.setVisibility(View.GONE);
                }
                // Height is recomputed after every finished page and before each overridden
                // navigation so the refresh layout scrolls against the current content.
                webView.computeHeight();
                mSrl.computeScroll();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    // Copies the text after the last "=" of the URL into the search box,
                    // URL-decoded; e.g. "…?keyword=a%20b" shows "a b". A URL with no "=" gives
                    // lastIndexOf -1, so the whole URL is shown.
                    mEtSearch.setText(URLDecoder.decode(url.substring(url.lastIndexOf("=") + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // Logs the requested URL and leaves the decision to the bridge client.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.e("loading url", webResourceRequest.getUrl().toString());
                } else {
                    Log.e("loading url", webResourceRequest.toString());
                }

                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("loading url", url);
                // "tel:" links are never loaded: a dialog shows the number without its
                // four-character prefix ("tel:12345" shows "12345") and calls only after
                // CALL_PHONE is granted.
                if (url.startsWith("tel:")) {
                    phone = url;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("确定要拨打吗？");
                    builder.setMessage(phone.substring(4));
                    builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rxPermissions.request(Manifest.permission.CALL_PHONE)
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            if (aBoolean) {
                                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(context, "请给予相关权限", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                    return true;
                }

                if (url.startsWith("shengjie://")) {    //自定义 URL Scheme 不交给 WebView 加载
                    return true;
                }

                webView.computeHeight();
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Log.e("no网络", "error");
                flag_noNetwork = true;
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first and closes the screen with a fade only when there is
        // none; returning true keeps the default back handling from also running.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The web view is stopped, its cache cleared and destroyed before the remaining resources
        // are released and before super.onDestroy.
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.destroy();
        }
        for (File file : compressedFiles)
            file.delete();
        if (loadSound != null)
            loadSound.clear();
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
        if (sndPool != null) {
            sndPool.release();
            sndPool = null;
        }
        // Unregisters the shake listener only when all three sensor fields are set, then clears
        // them.
        if (sensorManager != null && listener != null && sensor != null)
            sensorManager.unregisterListener(listener, sensor);
        listener = null;
        sensor = null;
        sensorManager = null;
        super.onDestroy();
    }

    /**
     * Scroll positions from the web view have no effect on this screen.
     */
    @Override
    public void onScrollChanged(int newX, int newY, boolean down, boolean up) {

    }

    @Override
    protected void initListener() {
        // All these views route to onClick; the share icon has no case there, so it does nothing
        // until setPageInfoHandler gives it its own listener.
        mBtnBack.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        mCancelButtons.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        mBlankArea.setOnClickListener(this);
        mIvMoreShare.setOnClickListener(this);
        mIvMoreCollect.setOnClickListener(this);
        webView.setScrollListener(this);
        mSrl.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // In search mode back never walks web history; it goes straight to the left-button
                // action, which either shows the page's confirm dialog or closes the screen.
                if (isSearch) {
                    setHeaderLeftButtonAction(leftButton);
                } else if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    setHeaderLeftButtonAction(leftButton);
                }

                break;
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_more:
                // A single configured button is sent to the page's "navBtnCatchHandler" as its
                // JSON; otherwise the overlay with the button list opens.
                if (onlyOneButton) {
                    webView.callHandler("navBtnCatchHandler", onlyOneButtonString, null);
                } else {
                    mMoreButtonLayout.setVisibility(View.VISIBLE);
                }
                break;
            // The cancel text and the blank area around the list both close the overlay.
            case R.id.tv_cancel_buttons:
                mMoreButtonLayout.setVisibility(View.GONE);
                break;
            case R.id.view_blank_area:
                mMoreButtonLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_esp_news_collect:
                sendCollect();
                break;
        }
    }


    @Override
    protected void initView() {
        // find looks up each view from the layout named by getLayoutResID; the fields must be set
        // before initData and initListener use them.
        mBtnBack = find(R.id.ll_back);
        mTitle = find(R.id.tv_title_web_activity);
        ivTabSearch = find(R.id.iv_tab_search);
        webView = find(R.id.bwv_web_activity);
        layout_myPoint = find(R.id.ll_my_point);
        tv_myPoint = find(R.id.tv_my_point);
        btnClose = find(R.id.btn_close);
        mMoreButtonLayout = find(R.id.rl_more_button);
        mCancelButtons = find(R.id.tv_cancel_buttons);
        mButtonListview = find(R.id.button_listview);
        btnMore = find(R.id.btn_more);
        mBlankArea = find(R.id.view_blank_area);
        no_network = find(R.id.no_network);
        mLlMore = find(R.id.ll_newswebview_more);
        mIvMoreShare = find(R.id.iv_esp_news_share);
        mIvMoreCollect = find(R.id.iv_esp_news_collect);
        mSrl = find(R.id.web_srl);
        mEtSearch = find(R.id.et_search);
        mLlSearch = find(R.id.ll_search);
        mTvSearch = find(R.id.tv_search);
        mSrl.setHorizontalFadingEdgeEnabled(false);
        mSrl.setHorizontalScrollBarEnabled(false);
    }


    /**
     * List adapter over the activity's buttonList instance. Each row is that button serialized to
     * JSON; its "name" is the label, and tapping it hides the overlay and sends the JSON to the
     * page's "navBtnCatchHandler".
     */
    class MoreButtonAdapter extends BaseAdapter {
        private ArrayList<Object> buttonList = new ArrayList<>();
        private LayoutInflater mInflater = null;

        public MoreButtonAdapter(ArrayList<Object> buttonList, Context context) {
            this.buttonList = buttonList;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return buttonList.size();
        }

        @Override
        public Object getItem(int position) {
            return buttonList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Gson turns the parsed button back into JSON text, which both supplies the label
                // and is the exact payload later sent to the page. A button without "name" throws,
                // and the row view is then null.
                final String data = new Gson().toJson(getItem(position));
                JSONObject jsonObject = new JSONObject(data);
                // A new row is inflated on every call and convertView is not reused; the height is
                // forced to 40 dp converted to pixels.
                TextView view = (TextView) mInflater.inflate(R.layout.item_more_button_listview, null);
                view.setHeight(ConvertUtils.dp2px(context, 40));
                view.setText(jsonObject.getString("name"));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMoreButtonLayout.setVisibility(View.GONE);
                        webView.callHandler("navBtnCatchHandler", data, null);
                    }
                });
                return view;
            } catch (Exception e) {
                return null;
            }
        }
    }

    public void getPdf(final PDFBean mPdf, final String savePath) {
        // Downloads mPDFurl with the API headers into savePath, naming the file after the first
        // entry's title plus ".pdf". A non-empty download is opened when the reader package is
        // installed; otherwise an install prompt appears. Download errors are only logged.
        if (TextUtils.isEmpty(mPDFurl)) return;
        Logger.i("pdf文件地址：" + mPDFurl);
        Logger.i("是否在主线程：" + isInMainThread());
        OkHttpUtils
                .get()
                .url(mPDFurl)
                .headers(SJExApi.getHeaderMap(context))
                .build()
                .execute(new FileCallBack(savePath, mPdf.data.get(0).title + ".pdf")
                {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int code, int id) {
                        Logger.i("下载失败");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        if (file.exists() && file.length() > 0) {
                            if (isJisuAvailable(context)) {
                                openPDF(file);
                            } else {
                                try {
                                    installPDFDialog(context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * @return 是否在主线程
     */
    public static boolean isInMainThread() {
        // True when the calling thread's looper is the main looper; threads without a looper get
        // null and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void openPDF(File file) {
        // Opens the file through a file-scheme Uri with the PDF MIME type, leaving the choice of
        // viewer to the system.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        startActivity(intent);
    }

    public static boolean isJisuAvailable(Context context) {
        // Scans every installed package for one fixed package name and returns true on the first
        // match; a null list counts as not installed.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.jisu.pdf")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void installPDFDialog(final Context context) {
        // The single-choice list and the url array share indices, so choosing entry i points the
        // intent at url[i]; with one entry the default selection 0 already matches. Confirming
        // opens the download address in a viewer.
        final String[] ss = new String[]{"PDF阅读器"};
        final String url[] = new String[]{"http://download.example/jisupdf_setup_1.0.0.1.apk"};
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url[0]));
        new AlertDialog.Builder(context)
                .setTitle("提示：请安装阅读器后再进行浏览")
                .setSingleChoiceItems(ss, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri u = Uri.parse(url[which]);
                        intent.setData(u);
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onRefresh() {
        // Reloads the page and clears the error flag, so the no-network image disappears unless
        // the reload fails again.
        webView.reload();
        flag_noNetwork = false;
    }

    // ========调用本地相机，照片选择器功能========
    public static int FILECHOOSER_RESULTCODE = 12345;
    /**
     * The pending page callbacks; mFilePathCallback takes a Uri array and mUploadMessage a single
     * Uri. Each is set to null once answered so a new request is accepted.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    ValueCallback<Uri> mUploadMessage; // 表单的数据信息

    /**
     * Picker window for the current file request; result handling calls dimissWindow(true) on it
     * after answering the page.
     */
    ChooserPickerWindow.Builder builder;

    private Intent createDefaultOpenableIntent() {
        // The chooser lists camera, video and sound-recorder apps first and falls back to picking
        // any openable file of any MIME type.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(),
                createSoundRecorderIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择文件");
        return chooser;
    }

    private Intent createCameraIntent() {
        // Each call picks a new output path, DCIM/Camera/<current millis>.jpg, creating the folder
        // first, and stores it in mCameraFilePath for onActivityResult.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator
                + "Camera");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis()
                + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createSoundRecorderIntent() {
        return new Intent(Media.RECORD_SOUND_ACTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results come back on four request codes: the system chooser (FILECHOOSER_RESULTCODE),
        // the custom picker (2222), the system camera (5555) and the gallery (6666). Each branch
        // must answer whichever page callback is pending.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage && null == mFilePathCallback) return;
            // A cancelled or data-less result gives null; an OK result with no data means the
            // camera wrote to mCameraFilePath, so that file is used and announced to the media
            // scanner when it exists.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (result == null && data == null && resultCode == RESULT_OK) {
                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    // Broadcast to the media scanner that we have a new camera file added
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                    sendBroadcast(scanIntent);
                }
            }
            //压缩
            if (result != null) {
                compressPicture(result);
            } else {
                answerChooserWithNothing();
            }
        }

        //  拍照照片返回
        if (requestCode == 2222) {
            if (resultCode == RESULT_OK) {
                if (null == mUploadMessage && null == mFilePathCallback) return;
                // The picker returns its choice as a Uri array extra; the single-Uri callback gets
                // the first entry, while the array callback gets the first of PickerActivity.uris
                // after read permission is granted on it.
                Uri[] uris = (Uri[]) data.getParcelableArrayExtra("result");
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(uris[0]);
                } else if (mFilePathCallback != null) {
                    context.grantUriPermission(getPackageName(), PickerActivity.uris.get(0),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mFilePathCallback.onReceiveValue(new Uri[]{PickerActivity.uris.get(0)});
                }
                mFilePathCallback = null;
            } else {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }

        }

        //  系统拍照照片返回
        if (requestCode == 5555) {
            if (resultCode == RESULT_OK) {
                // The camera wrote to PickerAchieve.imageUri, which goes through compressPicture
                // like any other image.
                compressPicture(PickerAchieve.imageUri);
            } else {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                } else if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                builder.dimissWindow(true);
                mFilePathCallback = null;
            }
        }

        //  相册选择照片返回
        if (requestCode == 6666) {
            if (resultCode == RESULT_OK) {
                // The gallery's first selected Uri is compressed; only the first selection is
                // used.
                List<Uri> mSelected = data != null && resultCode == RESULT_OK ? Matisse.obtainResult(data)
                        : null;
                compressPicture(mSelected.get(0));
            } else {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                } else if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                builder.dimissWindow(true);
                mFilePathCallback = null;
                mUploadMessage = null;
            }
        }
    }

    /** Tells the page's pending file chooser that nothing was chosen, and forgets it. */
    private void answerChooserWithNothing() {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
        } else if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mUploadMessage = null;
        mFilePathCallback = null;
    }

    private boolean compressPicture(final Uri result) {
        // Image detection is by path text: a path containing "image" is compressed, and the equals
        // checks match only a path that is exactly the extension. Example: content Uri path
        // "/external/images/media/42" is compressed, while "/sdcard/a.png" is passed to the page
        // unchanged.
        File fileCatDir = new File(fileCat);
        if (!fileCatDir.exists()) fileCatDir.mkdir();
        if (result.getPath().contains("image") || result.getPath().equals(".jpg") ||
                result.getPath().equals(".jpeg") || result.getPath().equals(".png")) {
            // Resolves the Uri to a real file path and compresses into fileCat, leaving files
            // under 100 KB uncompressed. The page receives a content Uri built by FileProvider
            // under the authority "<package>.fileProvider".
            Luban.with(context)
                    .load(PhotoUriUtils.getRealPathFromUri(context, result))
                    .ignoreBy(100)
                    .setTargetDir(fileCat)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(final File file) {
                            if (mUploadMessage != null) {
                                mUploadMessage.onReceiveValue(FileProvider.getUriForFile(context,
                                        getPackageName() + ".fileProvider", file));
                                mUploadMessage = null;
                            } else if (mFilePathCallback != null) {
                                mFilePathCallback.onReceiveValue(new Uri[]{FileProvider.getUriForFile(context,
                                        getPackageName() + ".fileProvider",
                                        file)});
                                mFilePathCallback = null;
                            } else {
                                Log.e("error", "!!!");
                            }

                            // The page reads the file when its form is sent: kept until the screen closes.
                            compressedFiles.add(file);
                            builder.dimissWindow(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed compression answers the page with null and clears both
                            // callbacks so the page can ask again.
                            Log.e("error", e.getMessage());
                            answerChooserWithNothing();
                        }
                    }).launch();
        } else {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(new Uri[]{result});
                mFilePathCallback = null;
            } else {
                Log.e("error", "!!!");
            }
            builder.dimissWindow(true);
        }
        // Always returns true; the outcome reaches the page only through the callbacks.
        return true;
    }

    private String getPath(final Uri uri) {
        // Resolves a Uri to a filesystem path: file-scheme and scheme-less Uris use their path,
        // content Uris query the DATA column. When nothing is found, the last segment is joined to
        // the external storage root, e.g. ".../media/photo.jpg" gives "<external>/photo.jpg".
        if (uri == null) {
            return "";
        }
        final String scheme = uri.getScheme();
        String data = "";
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            final Cursor cursor = this.getContentResolver()
                    .query(uri,
                            new String[]{MediaStore.Images.ImageColumns.DATA},
                            null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    final int index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(data)) {
            Log.e("uri", uri.toString());
            String[] str = uri.toString().split("/");
            data = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + str[str.length - 1];
        }
        Log.e("data", data);
        return data;
    }


    private void chechCollectState() {
        // Asks the server for the favourite state of the news item in the intent's "id". A non-200
        // answer becomes "" and is treated as not logged in: login opens and this screen closes.
        // Network errors are ignored.
        OkHttpUtils.get()
                .url("http://app.example/index.php/Api/Favorite/" + getIntent().getStringExtra("id"))
                .headers(SJExApi.getHeaderMap(context))
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        if (response.code() == 200) {
                            return response.body().string();
                        } else {
                            return "";
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int code, int id) {

                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        String str = response.toString();
                        if (!str.isEmpty()) {
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                Log.e("collect result", str);
                                // "isFav" arrives as a string; "0" or "1" picks the icon, and any
                                // other number leaves the icon as it was.
                                isCollect = Integer.parseInt(jsonObject.getString("isFav"));
                                if (isCollect == 0) {
                                    mIvMoreCollect.setImageResource(R.drawable.esp_news_collect);
                                } else if (isCollect == 1) {
                                    mIvMoreCollect.setImageResource(R.drawable.esp_news_collected);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        } else {
                            startActivity(new Intent(WebActivity.this, ESPLoginActivity.class));
                            finish();
                        }
                    }
                });
    }

    private void sendCollect() {

        try {
            // Sends a PUT with item "News" and module from the parameters' "mid"; a missing "mid"
            // is caught inside, so the request still goes out without a module. Missing or invalid
            // parameters throw before any request is made.
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("parameters"));
            JSONObject favoriteJson = new JSONObject();
            try {
                favoriteJson.put("item", "News");
                favoriteJson.put("module", jsonObject.getString("mid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody mRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                    , favoriteJson.toString());
            OkHttpUtils
                    .put()
                    .url("http://app.example/index.php/Api/Favorite/" + getIntent().getStringExtra("id"))
                    .requestBody(mRequestBody)
                    .headers(SJExApi.getHeaderMap(context))
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            if (response.code() == 200) {
                                return response.body().string();
                            } else {
                                return "";
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int code, int id) {
                            String msg = e.getMessage();
                            if (msg != null && !msg.isEmpty()) {
                                // Only a 401 error with a non-empty message opens login, and this
                                // screen stays open in that case.
                                if (code == 401) {
                                    startActivity(new Intent(WebActivity.this, ESPLoginActivity.class));
                                }
                            }

                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            String str = response.toString();
                            // An empty body means the server did not answer 200, so the user is
                            // sent to login. Otherwise the local state and icon flip, since the
                            // same PUT both saves and removes the favourite.
                            if (str.isEmpty()) {
                                startActivity(new Intent(WebActivity.this, ESPLoginActivity.class));
                                finish();
                            } else {
                                if (isCollect == 0) {
                                    isCollect = 1;
                                    mIvMoreCollect.setImageResource(R.drawable.esp_news_collected);
                                    SJExApi.toast(context, "收藏成功");
                                } else if (isCollect == 1) {
                                    isCollect = 0;
                                    mIvMoreCollect.setImageResource(R.drawable.esp_news_collect);
                                    SJExApi.toast(context, "取消收藏");
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void setHeaderLeftButtonAction(boolean truthValue) {
        // With a left button configured, a dialog shows the page's confirm and cancel texts and
        // confirming sends leftButtonString to the page; without one, the screen simply closes.
        if (truthValue) {
            dialog = new DownDialog(context, R.style.customdialog, leftButtonConfirmString, leftButtonCancelString, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.callHandler("navBtnCatchHandler", leftButtonString, null);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Black backdrop for fullscreen video. It claims every touch its child video view leaves
     * unhandled, so nothing under the overlay reacts.
     */
    class FullScreenVideo extends FrameLayout {

        public FullScreenVideo(@NonNull Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
