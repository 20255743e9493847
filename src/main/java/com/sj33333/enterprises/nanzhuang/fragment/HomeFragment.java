package com.sj33333.enterprises.nanzhuang.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.activity.ESPLoginActivity;
import com.sj33333.enterprises.nanzhuang.activity.WebActivity;
import com.sj33333.enterprises.nanzhuang.bean.WeatherBean;
import com.sj33333.enterprises.nanzhuang.bean.WebViewInfoBean;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.utils.PDFUtilNew;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.CustomSRL;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    BridgeWebView webView;
    private CustomSRL srl_refresh;
    private TextView mTvLeft, mTvTitle, mTvRight, mTvPoint;
    private ImageView mIvHeader;
    private ImageView mIvMail;
    private ImageView mIvSearch;
    private RelativeLayout mRlMails;
    private boolean flag_noNetwork; // 无网标记
    private ImageView no_network;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected void initData() {
        setWebView();
        setWebViewClient();
        setWebChromeClient();
        setAllHandler();
        reload();
    }

    @Override
    public void onResume() {
        checkMailIsReaded();
        super.onResume();
    }

    /**
     * 请求未读消息个数接口
     */
    private void checkMailIsReaded() {
        OkHttpUtils
                .get()
                .url("http://portal.example/index.php/Api/MemberNotice/newNotice")
                .headers(SJExApi.getHeaderMap(context))
                .addParams("token", SJExApi.getSP(context, "curToken"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int code, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("response", response);
                        if (!response.isEmpty()) {
                            mTvPoint.setVisibility(View.VISIBLE);
                            mTvPoint.setText(response);
                        } else {
                            mTvPoint.setVisibility(View.INVISIBLE);
                        }
                    }
                });

    }

    @Override
    protected void initView() {
        webView = (BridgeWebView) find(R.id.bwv_home);

        srl_refresh = (CustomSRL) find(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                flag_noNetwork = false;
            }
        });

        mTvPoint = (TextView) find(R.id.red_point);
        srl_refresh.setHorizontalFadingEdgeEnabled(false);
        srl_refresh.setHorizontalScrollBarEnabled(false);
        mTvLeft = (TextView) find(R.id.tv_header_left);
        mTvTitle = (TextView) find(R.id.tv_header_middle);
        mTvRight = (TextView) find(R.id.tv_header_right);
        mIvHeader = (ImageView) find(R.id.iv_header);
        mIvMail = (ImageView) find(R.id.iv_mail);
        mRlMails = (RelativeLayout) find(R.id.rl_mail);
        mIvSearch = (ImageView) find(R.id.iv_search);
        mTvLeft.setVisibility(View.INVISIBLE);
        if (getArguments().containsKey("title")) {
            mTvTitle.setText(getArguments().getString("title"));
            if (getArguments().getString("title").contains("南庄")) {
                mIvHeader.setVisibility(View.VISIBLE);
                mIvMail.setVisibility(View.VISIBLE);
                mIvSearch.setVisibility(View.VISIBLE);
                mRlMails.setVisibility(View.VISIBLE);
            } else {
                mIvHeader.setVisibility(View.GONE);
                mIvMail.setVisibility(View.GONE);
                mIvSearch.setVisibility(View.GONE);
                mRlMails.setVisibility(View.GONE);
            }

        } else {
            mTvTitle.setText("南庄镇企业服务平台");
        }

        mIvMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", "http://portal.example/app/MemberNotice/list");
                startActivity(intent);
            }
        });
        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", "http://portal.example/app/news/search?keyword=");
                startActivity(intent);
            }
        });

        no_network = (ImageView) find(R.id.no_network);

        getWeather();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取天气接口
     */
    private void getWeather() {
        OkHttpUtils.get()
                .addParams("time", String.valueOf(System.currentTimeMillis()))
                .url("http://portal.example/index.php/Api/Weather")
                .addHeader("Accept", "application/json")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int code, int id) {
                        Log.e("error", String.valueOf(e.getMessage()));
                        mIvHeader.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SJExApi.toast(context, "功能异常。");
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("weather", response);
                        try {
                            final WeatherBean finalWeather = new Gson().fromJson(response, WeatherBean.class);
                            Glide.with(getActivity()).load(finalWeather.getIcon_url()).into(mIvHeader);
                            mIvHeader.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, WebActivity.class);
                                    intent.putExtra("title", "天气");
                                    intent.putExtra("url", finalWeather.getJump_url());
                                    startActivity(intent);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void setWebView() {
        //允许硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(settings.getUserAgentString() + " developer/sjapp " +
                "platform/" + "yimentong" +
                " version/" + WebViewInfoBean.getVersionCode(context));
        //启用DOM存储
        settings.setDomStorageEnabled(true);
        //启用缓存
        settings.setAppCacheEnabled(true);
        //设置路径
        settings.setAppCachePath(getActivity().getDir("cache", Context.MODE_PRIVATE).getPath());
        //设置缓存大小
        settings.setAppCacheMaxSize(10 * 1024 * 1024);
        //设置自适应屏幕方式
        settings.setUseWideViewPort(true);
        //-1表示默认值
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //允许文件访问
        settings.setAllowFileAccess(true);
        //允许js开始新的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    protected void setWebViewClient() {
        webView.setWebViewClient(new BridgeWebViewClient(webView, "https://portal.example/") {

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                srl_refresh.setRefreshing(false);

                if (flag_noNetwork) {
                    no_network.setVisibility(View.VISIBLE);
                } else {
                    no_network.setVisibility(View.GONE);
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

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
        /**
         * 初始化调用
         */
        webView.registerHandler("initHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
            }
        });

        // 默认的 handler 的默认回调
        webView.setDefaultHandler(new DefaultHandler());

        /**
         * 获取设备信息
         */
        webView.registerHandler("getDeviceInfoHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getDeviceInfo(context));
            }
        });

        /**
         * 退出，返回302状态
         */
        webView.registerHandler("exitHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.sStatusCode302);
            }
        });

        /**
         * 跳转登录页
         */
        webView.registerHandler("loginHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.sStatusCode200);
                Intent intent = new Intent(context, ESPLoginActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 检查登录状态
         */
        webView.registerHandler("checkLoginHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("webview", "checkLoginHandler");
                function.onCallBack(WebViewInfoBean.getUserInfo(getActivity()));
            }
        });

        /**
         * 获取当前位置经纬度
         */
        webView.registerHandler("getLocationHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getLatAndLng(context));
            }
        });

        /**
         * 获取网络类型
         */
        webView.registerHandler("getNetworkHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getNetworkType(context));
            }
        });

        /**
         * 展示地图（未实现，返回500）
         */
        webView.registerHandler("showMapHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.sStatusCode500);
                Logger.i("showMapHandler DATA: \n" + data);
            }
        });

        /**
         * 设定页面信息 WEB->H5
         */
        webView.registerHandler("setPageInfoHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.getPageInfo());
            }
        });

        /**
         * 页面导航控制操作 WEB->H5
         */
        webView.registerHandler("navCtlHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(WebViewInfoBean.sStatusCode204);
            }
        });

        /**
         * 显示分享 WEB->H5（未实现）
         */
        webView.registerHandler("openShareHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
            }
        });

        initOpenNewWindow();
    }

    /**
     * 新开webview或打开文件
     */
    private void initOpenNewWindow() {
        webView.registerHandler("openNewWindowHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("data", data);
                try {
                    JSONObject object = new JSONObject(data);
                    String module = object.getString("module");
                    String url = object.getString("url");
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("module", module);
                    // 跳转至WebActivity
                    if (module.equals("webview")) {
                        startActivity(intent);
                    } else if (module.equals("newswebview")) {
                        if (object.has("parameters")) {
                            String parameters = object.getString("parameters");
                            intent.putExtra("parameters", parameters);
                        }
                        if (object.has("id")) {
                            String id = object.getString("id");
                            intent.putExtra("id", id);
                        }
                        startActivity(intent);
                    } else if (module.equals("guideline")) {
                        startActivity(intent);
                        Log.e("guideline", object.getString("parameters"));
                    } else if (module.equals("pdf") || module.equals("word") || module.equals("excel")) {
                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                        PDFUtilNew.handlePdfByX5(getActivity(), url, fileName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void reload() {
        if (getArguments().containsKey("url")) {
            webView.loadUrl(getArguments().getString("url"));
        } else {
            webView.loadUrl("https://portal.example/app/index");
        }
    }
}
